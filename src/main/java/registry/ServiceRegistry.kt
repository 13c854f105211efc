/*
 * Registers or unregisters the shared SDK receiver for SdkDeploymentKeyBroadcast.
 * SdkManager.receiverRegistered guards both branches, so a repeated call with the same enable
 * value does nothing.
 */
package registry

import android.content.Context
import android.content.IntentFilter
import app.sdk.SdkManager

object ServiceRegistry {

    fun updateReceiver(context: Context, enable: Boolean) {
        if (enable && !SdkManager.receiverRegistered) {
            SdkManager.analyticsSdk.registerReceiver(context, SdkManager.sdkReceiver, IntentFilter("SdkDeploymentKeyBroadcast"))
            SdkManager.receiverRegistered = true
        } else if (!enable && SdkManager.receiverRegistered) {
            SdkManager.analyticsSdk.unRegisterReceiver(context, SdkManager.sdkReceiver)
            SdkManager.receiverRegistered = false
        }
    }
}
