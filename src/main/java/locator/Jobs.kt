/*
 * Runs a manual job by recording an ActiveTask, then posting a block to the main looper. That
 * block starts data collection when EXECUTION_TYPE is ENABLE_SDK, and removes the task whatever
 * the type.
 */
package locator

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.sdk.SdkManager
import com.opensignal.sdk.data.task.a_2

class Jobs(private val activeTasks: ActiveTasksRepository) {

    fun start(context: Context, extras: Bundle) {
        val task = ActiveTask("currently_running_tasks", "manual")
        activeTasks.add(task)
        Handler(Looper.getMainLooper()).post {
            when (extras.getSerializable("EXECUTION_TYPE")) {
                a_2.ENABLE_SDK -> SdkManager.startDataCollection(context)
            }
            activeTasks.remove(task)
        }
    }
}
