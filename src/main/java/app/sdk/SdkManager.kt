/*
 * Holds the single SDK instance and the keys that `SdkAdapter` writes during setup. Stored values
 * are read through `SdkHelper` only when an API key is present; otherwise fixed fallbacks are
 * returned. `sdkReceiver` waits for the deployment-key status broadcast, starts collection on
 * success, then unregisters itself and clears `receiverRegistered`.
 */
package app.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.opensignal.sdk.framework.AnalyticsSDK
import com.opensignal.sdk.framework.SDKFactory

object SdkManager {

    val analyticsSdk: AnalyticsSDK = SDKFactory.getTheSDK()

    var apiKey: String? = null
    var deploymentKey: String? = null
    var receiverRegistered = false

    val sdkConfig = SdkHelper

    /**
     * Computed on first access and never again. If it is read before `setUpSdk` sets a key, it
     * stays "API KEY NOT INITIALIZED" even after keys arrive.
     */
    val version by lazy {
        when {
            hasApiKey() && !hasDeploymentKey() -> "81.6.1"
            hasDeploymentKey() && !hasApiKey() -> AnalyticsSDK.VERSION
            hasApiKey() && hasDeploymentKey() -> "81.6.1t"
            else -> "API KEY NOT INITIALIZED"
        }
    }

    @JvmStatic
    fun getApiKey(context: Context): String {
        // Returns a fixed sentinel string instead of null when no API key is held. Callers compare
        // against that string.
        return if (hasApiKey()) {
            SdkHelper.readApiKey(context.applicationContext)
        } else "API KEY NOT INITIALIZED"
    }

    @JvmStatic
    fun isSdkEnabled(context: Context): Boolean {
        return if (hasApiKey()) {
            SdkHelper.readSdkEnabled(context.applicationContext)
        } else false
    }

    fun hasApiKey(): Boolean = !apiKey.isNullOrBlank()
    fun hasDeploymentKey(): Boolean = !deploymentKey.isNullOrBlank()

    fun startDataCollection(context: Context) {
        // This is a no-op when `deploymentKey` is null or blank, or when the stored collection
        // flag is already true.
        if (!deploymentKey.isNullOrBlank() && !SdkHelper.readDataCollectionEnabled(context.applicationContext)) {
            analyticsSdk.startDataCollection(context.applicationContext)
        }
    }

    // Starts data collection once the deployment key status broadcast reports success, then unregisters itself
    val sdkReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing extra counts as failure. The receiver unregisters whether or not
            // initialization succeeded, so it handles exactly one broadcast per registration.
            val initSuccess: Boolean = intent.getBooleanExtra(
                "SdkDeploymentKeyStatusExtra",
                false
            )
            if (initSuccess && isSdkEnabled(context)) {
                startDataCollection(context)
            }

            analyticsSdk.unRegisterReceiver(
                context,
                this
            )
            receiverRegistered = false
        }
    }
}
