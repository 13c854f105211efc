/*
 * On process start, builds an SdkAdapter for this application, then calls initialize and setUpSdk
 * in that order.
 */
package app

import android.app.Application
import app.analytics.SdkAdapter

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        SdkAdapter(this).apply {
            initialize()
            setUpSdk()
        }
    }
}
