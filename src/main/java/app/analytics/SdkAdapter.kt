/*
 * Manages the analytics SDK's lifecycle: `initialize` always stops data collection, `setUpSdk`
 * resolves the keys, starts the SDK and arms a one-shot receiver, and `refreshDataCollection`
 * re-enables collection. The keys and the receiver flag live on the shared `SdkManager` singleton,
 * so every method here reads what `setUpSdk` last wrote. `refreshDataCollection` only has an
 * effect once `setUpSdk` has stored a non-blank key, because `hasApiKey()` and
 * `startDataCollection` both check those fields.
 */
package app.analytics

import android.app.Application
import android.content.Context
import android.content.IntentFilter
import android.os.Bundle
import app.sdk.SdkHelper
import app.sdk.SdkManager
import com.opensignal.sdk.data.task.a_2
import com.opensignal.sdk.framework.TNAT_EXTERNAL_Preference
import com.opensignal.sdk.framework.TUException
import locator.ServiceLocator
import registry.ServiceRegistry
import util.put

class SdkAdapter(private val context: Context) : AnalyticsAdapter {

    /**
     * Both flags must be true for the receiver to be turned off: `SdkHelper.isEnabled` and the
     * stored SDK-enabled value. Collection is stopped either way.
     */
    override fun initialize() {
        val appContext = context.applicationContext
        if (SdkHelper.isEnabled) {
            ServiceLocator.appComponent.setApplication(appContext as Application)
            val sdkEnabled = SdkHelper.readSdkEnabled(appContext)
            if (sdkEnabled) {
                ServiceRegistry.updateReceiver(context = appContext, enable = false)
            }
        }
        SdkManager.analyticsSdk.stopDataCollection(appContext)
    }

    override fun setUpSdk() {
        val partnerApiKey =
            "6q+gdjLhANk2bUEvN1amIhDyB80MZ1dJY4sH90LAsb7Tl0HcIhuwIaT7Afaoy44gsZ5ufAKgY2rMXhZVMTiBl0kTznh9abypW8as05eJnpAugCBD5ID4Ps7/l3wPLFA/ReeuMCVJEXaLdVKwDvj1IBr3AHDuj7EurNYCpcscAd+GDyUS6/DVBMuw/kOC9Gfm9x7o2TKQhVDNm5XQukFEBkCYT7t+RVpkoeeSzayOsUAKGlIQc0EV5OgpVoQFbfoLJzyuG/Iz0TU8G32KCjwcISAIUk+GlVI18869yTw3Gjxq/yqWua16c1lw0eSgWbsv0KLcHAHKjbxboF0OlvpbS5vXwyykeGyaB4TVGyzGIWFDRkhgX+wPVH05j2rfc0aNyMADnFpEZd3p7uRT0RTSX8NTxHVOZo7NPWYiweRiul+JmeqL7+yOqwNzFy80BEHOmsD0QT6Q+ZQ24h+uQbC6bq0U4Y0Qz3MaXGoPZvxmdoP/ECV4A9UuSFP6ga5rx0InnUjwQVAL1osz4hUBo8IB9TO5I5szNawPX5DDOuNilKP26cd89pCvKtSUoXRMY0U8vZV+Zaf3wvTGklxfRauIbj7iKzPLZbsXwea7d8Fp+EKNsFQMAy/ckLwzjnLErz9dTeIDM1UwXeXOYy4LpQAkrabnMCxuYscoVAFuvk4Eb3rZT3Qg72iBdIjB/DaG9OdEQRcQUzsIXOXigwMU+B9rZg=="

        // Resolve the client key into an SDK configuration; any failure leaves it unresolved
        val config = try {
            ServiceLocator.appComponent.setApplication(context.applicationContext as Application)
            ServiceLocator.appComponent.configRepository().fetch(partnerApiKey).config
        } catch (e: Exception) {
            null
        }

        // A config whose id is blank counts as missing. If `fetch` throws, `config` is null, so
        // `apiKey` becomes null and `deploymentKey` becomes the client key. If the id is
        // non-blank, `apiKey` is the client key and `deploymentKey` comes from the config.
        val hasConfig = config != null && !config.id.isNullOrBlank()
        SdkManager.apiKey = if (hasConfig) partnerApiKey else null
        // Without a resolved configuration the client key is used as the deployment key
        SdkManager.deploymentKey = if (hasConfig) config?.deploymentKey else partnerApiKey

        // The key is persisted only on the resolved-config path, where `apiKey` was set above.
        if (SdkManager.hasApiKey()) SdkManager.apiKey?.let { SdkHelper.saveApiKey(context.applicationContext, it) }

        if (SdkManager.hasDeploymentKey()) {
            SdkManager.deploymentKey?.let { key ->
                val applicationContext = context.applicationContext
                try {
                    SdkManager.analyticsSdk.initialize(applicationContext, key)
                    // `getApiKey` returns that sentinel whenever `apiKey` is blank, so the
                    // resettable ID is only set from a stored key when a configuration was
                    // resolved.
                    if (SdkManager.getApiKey(applicationContext) != "API KEY NOT INITIALIZED") {
                        TNAT_EXTERNAL_Preference.setResettableID(
                            applicationContext,
                            SdkManager.getApiKey(applicationContext)
                        )
                    }
                    val dataCollectionEnabled: Boolean = SdkManager.analyticsSdk.isDataCollectionEnabled(applicationContext)
                    // `isSdkEnabled` is false without an API key, so this registration happens
                    // only on the resolved-config path. The flag is set before registering so a
                    // repeated call cannot register twice, and `sdkReceiver` clears it after it
                    // fires.
                    if (!dataCollectionEnabled && SdkManager.isSdkEnabled(applicationContext) && !SdkManager.receiverRegistered) {
                        SdkManager.receiverRegistered = true
                        val filter = IntentFilter("SdkDeploymentKeyBroadcast")
                        SdkManager.analyticsSdk.registerReceiver(applicationContext, SdkManager.sdkReceiver, filter)
                    }
                } catch (e: TUException) {
                    // A `TUException` from initialization or registration is printed, and the rest
                    // of `setUpSdk` still runs.
                    e.printStackTrace()
                }
            }
        }

        val application = context.applicationContext as Application
        ServiceLocator.appComponent.setApplication(application)
        // Runs once while the stored flag is false; it sets the flag and then starts the
        // ENABLE_SDK job. jobs()!! throws if no jobs instance is available.
        if (!ServiceLocator.appComponent.preferences().isEnabled) {
            ServiceLocator.appComponent.preferences().isEnabled = true
            ServiceLocator.appComponent.jobs()!!.start(context, Bundle().apply { put("EXECUTION_TYPE", a_2.ENABLE_SDK) })
        }
    }

    /**
     * The receiver is re-enabled only when an API key is present, `SdkHelper.isEnabled` is true
     * and the stored SDK flag is false. `startDataCollection` runs in every case but does nothing
     * without a deployment key.
     */
    override fun refreshDataCollection() {
        SdkManager.apply {
            if (hasApiKey()) {
                val appContext = context.applicationContext
                if (SdkHelper.isEnabled) {
                    ServiceLocator.appComponent.setApplication(appContext as Application)
                    if (!SdkHelper.readSdkEnabled(appContext)) {
                        ServiceRegistry.updateReceiver(context = appContext, enable = true)
                    }
                }
            }
            startDataCollection(context)
        }
    }

    override fun getApiKey(): String {
        return SdkManager.getApiKey(context)
    }

    fun isDataCollectionEnabled(): Boolean {
        return SdkHelper.readDataCollectionEnabled(context = context.applicationContext)
    }
}
