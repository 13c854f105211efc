/*
 * Process-wide component that holds the application and builds objects from it. setApplication
 * must come first: preferences and configRepository force-unwrap the application and throw without
 * it, while jobs answers null. Preferences persists the enabled flag and API key in the private
 * sdk_settings file. The single ActiveTasksRepository is shared by every Jobs, so running tasks
 * are visible across them.
 */
package locator

import android.app.Application
import android.content.Context

object ServiceLocator {
    val appComponent = AppComponent()
}

class AppComponent {

    private var application: Application? = null
    val activeTasksRepository = ActiveTasksRepository()

    fun setApplication(application: Application) {
        this.application = application
    }

    fun preferences() = Preferences(application!!)
    fun configRepository() = ConfigRepository(application!!)
    fun jobs(): Jobs? = application?.let { Jobs(activeTasksRepository) }
}

class Preferences(context: Context) {

    private val store = context.getSharedPreferences("sdk_settings", Context.MODE_PRIVATE)

    var isEnabled: Boolean
        get() = store.getBoolean("enabled", false)
        set(value) = store.edit().putBoolean("enabled", value).apply()

    var apiKey: String
        get() = store.getString("api_key", null).orEmpty()
        set(value) = store.edit().putString("api_key", value).apply()
}

data class ActiveTask(val name: String, val type: String)

class ActiveTasksRepository {

    private val tasks = mutableListOf<ActiveTask>()

    fun add(task: ActiveTask) = tasks.add(task)
    fun remove(task: ActiveTask) = tasks.remove(task)
    fun getAll(): List<ActiveTask> = tasks.toList()
}
