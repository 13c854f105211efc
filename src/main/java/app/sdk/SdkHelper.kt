/*
 * Reads the persisted enabled flag, and reads or saves the API key, through a new Preferences on
 * each call; isEnabled is a separate in-memory flag that is never persisted.
 */
package app.sdk

import android.content.Context
import locator.Preferences

object SdkHelper {

    var isEnabled = true

    fun readSdkEnabled(context: Context): Boolean = Preferences(context).isEnabled

    fun saveApiKey(context: Context, apiKey: String) {
        Preferences(context).apiKey = apiKey
    }

    fun readApiKey(context: Context): String = Preferences(context).apiKey

    fun readDataCollectionEnabled(context: Context): Boolean = SdkManager.analyticsSdk.isDataCollectionEnabled(context)
}
