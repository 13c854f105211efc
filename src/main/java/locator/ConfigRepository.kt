/*
 * Fetches a config by key: appends the URL-encoded key to the manifest meta-data entry config_url,
 * reads the reply synchronously and keeps its id and deploymentKey.
 */
package locator

import android.content.Context
import android.content.pm.PackageManager
import org.json.JSONObject
import java.net.URL
import java.net.URLEncoder

class Config(val id: String, val deploymentKey: String)

class ConfigResult(val config: Config)

class ConfigRepository(private val context: Context) {

    fun fetch(key: String): ConfigResult {
        val metaData = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        val json = JSONObject(URL(metaData.getString("config_url") + URLEncoder.encode(key, "UTF-8")).readText())
        // optString yields an empty string for a missing field instead of throwing.
        return ConfigResult(Config(json.optString("id"), json.optString("deploymentKey")))
    }
}
