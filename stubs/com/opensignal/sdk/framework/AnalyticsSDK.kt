// Stand-in for the analytics SDK, which no registry serves: keeps its state in the app's
// SharedPreferences and answers a deployment key on the main looper, as its service would.
package com.opensignal.sdk.framework

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper

class AnalyticsSDK {

    fun initialize(context: Context, deploymentKey: String) {
        if (deploymentKey.isBlank()) throw TUException("blank deployment key")
        Handler(Looper.getMainLooper()).post {
            context.sendBroadcast(Intent("SdkDeploymentKeyBroadcast").putExtra("SdkDeploymentKeyStatusExtra", true))
        }
    }

    fun isDataCollectionEnabled(context: Context) = store(context).getBoolean("data_collection", false)
    fun startDataCollection(context: Context) = store(context).edit().putBoolean("data_collection", true).apply()
    fun stopDataCollection(context: Context) = store(context).edit().putBoolean("data_collection", false).apply()

    fun registerReceiver(context: Context, receiver: BroadcastReceiver, filter: IntentFilter) {
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
    }

    fun unRegisterReceiver(context: Context, receiver: BroadcastReceiver) = context.unregisterReceiver(receiver)

    companion object {
        const val VERSION = "0.1-stand-in"
    }
}

object SDKFactory {
    private val sdk = AnalyticsSDK()

    fun getTheSDK() = sdk
}

object TNAT_EXTERNAL_Preference {
    fun setResettableID(context: Context, id: String) = store(context).edit().putString("resettable_id", id).apply()
}

class TUException(message: String) : Exception(message)

internal fun store(context: Context) = context.getSharedPreferences("analytics_sdk", Context.MODE_PRIVATE)
