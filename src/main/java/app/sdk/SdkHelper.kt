package app.sdk

import android.content.Context
import locator.Preferences

object SdkHelper {

    var isEnabled = true

    fun readSdkEnabled(context: Context): Boolean = Preferences(context).isEnabled

    fun saveApiKey(context: Context, apiKey: String) = store(context).edit().putString("api_key", apiKey).apply()

    fun readApiKey(context: Context): String = store(context).getString("api_key", null).orEmpty()

    fun readDataCollectionEnabled(context: Context): Boolean = SdkManager.analyticsSdk.isDataCollectionEnabled(context)

    private fun store(context: Context) = context.getSharedPreferences("sdk_settings", Context.MODE_PRIVATE)
}
