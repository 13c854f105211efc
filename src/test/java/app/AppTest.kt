/*
 * Robolectric tests of SDK startup, key resolution, receiver registration and data collection
 * against a local config server. The server rereads target/keys.tsv on every request, so a test
 * changes its answers by rewriting that file. The @After hook restores the shipped copy and drains
 * the main looper, so work one test posts cannot run in the next.
 */
package app

import android.content.Intent
import android.os.Looper
import app.analytics.SdkAdapter
import app.sdk.SdkHelper
import app.sdk.SdkManager
import app.tasks.ActiveTaskChecker
import configservice.ConfigServer
import locator.ServiceLocator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import registry.ServiceRegistry
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppTest {

    private val app = RuntimeEnvironment.getApplication()
    private val adapter = SdkAdapter(app)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Counts registrations of SdkManager.sdkReceiver, so a double registration or a missed
     * unregister shows up.
     */
    private fun registrations() = shadowOf(app).registeredReceivers.count { it.broadcastReceiver == SdkManager.sdkReceiver }

    @After
    fun runPendingJobs() {
        keys.writeText(shipped)
        idle()
    }

    @Test
    fun startResolvesKeyAndEnablesDataCollection() {
        // Performs no setup: it asserts the state present before the body runs, namely deploy-1
        // and the client key stored as API key and resettable_id.
        assertEquals("deploy-1", SdkManager.deploymentKey)
        assertEquals(clientKey, SdkHelper.readApiKey(app))
        assertEquals(clientKey, app.getSharedPreferences("analytics_sdk", 0).getString("resettable_id", null))
        assertTrue(ActiveTaskChecker().hasManualRunningTask())
        // Draining the looper runs the posted manual job, which removes its task and enables
        // collection.
        idle()
        assertFalse(ActiveTaskChecker().hasManualRunningTask())
        assertTrue(adapter.isDataCollectionEnabled())
    }

    @Test
    fun unresolvedKeyBecomesDeploymentKeyAndIsNotStored() {
        // The empty file makes the server answer 404, and the second row parses as id a single
        // space with deployment key deploy-2. Both count as unresolved, so the client key itself
        // becomes the deployment key and nothing is stored.
        for (answer in listOf("", "$clientKey\t \tdeploy-2")) {
            keys.writeText(answer)
            SdkHelper.saveApiKey(app, "")
            adapter.setUpSdk()
            assertEquals(clientKey, SdkManager.deploymentKey)
            assertEquals("", SdkHelper.readApiKey(app))
            assertEquals("API KEY NOT INITIALIZED", adapter.getApiKey())
        }
    }

    private fun broadcast(success: Boolean) = SdkManager.sdkReceiver.onReceive(
        app, Intent("SdkDeploymentKeyBroadcast").putExtra("SdkDeploymentKeyStatusExtra", success)
    )

    @Test
    fun setUpSdkRegistersReceiverOnceAndOnlyASuccessfulBroadcastStartsCollection() {
        idle()
        adapter.initialize()
        assertFalse(adapter.isDataCollectionEnabled())
        // SdkManager keeps its flag between tests, so it is cleared here for the next setUpSdk to
        // register.
        SdkManager.receiverRegistered = false
        adapter.setUpSdk()
        adapter.setUpSdk()
        assertEquals(1, registrations())
        // Calls onReceive directly: a failed status must unregister without enabling collection.
        broadcast(false)
        assertFalse(adapter.isDataCollectionEnabled())
        assertEquals(0, registrations())
        adapter.setUpSdk()
        broadcast(true)
        assertTrue(adapter.isDataCollectionEnabled())
        assertEquals(0, registrations())
        assertFalse(SdkManager.receiverRegistered)
    }

    @Test
    fun initializeWithStoredFlagUnregisters() {
        SdkManager.receiverRegistered = false
        ServiceRegistry.updateReceiver(app, true)
        adapter.initialize()
        assertEquals(0, registrations())
        assertFalse(SdkManager.receiverRegistered)
    }

    @Test
    fun refreshReRegistersWhenFlagIsFalseAndStartsCollection() {
        ServiceLocator.appComponent.preferences().isEnabled = false
        SdkManager.receiverRegistered = false
        adapter.refreshDataCollection()
        assertEquals(1, registrations())
        assertTrue(adapter.isDataCollectionEnabled())
    }

    @Test
    fun sdkManagerAnswersFromItsKeys() {
        assertEquals("81.6.1t", SdkManager.version)
        assertEquals(clientKey, adapter.getApiKey())
        assertTrue(SdkManager.isSdkEnabled(app))
        // Without a deployment key, collection must stay off; without an API key, the SDK reports
        // disabled.
        SdkManager.deploymentKey = null
        SdkManager.startDataCollection(app)
        assertFalse(adapter.isDataCollectionEnabled())
        SdkManager.apiKey = null
        assertFalse(SdkManager.isSdkEnabled(app))
    }

    companion object {
        /**
         * clientKey is the shipped file's text before its first tab; keys is the copy the server
         * reads.
         */
        private val keys = File("target/keys.tsv")
        private val shipped = File("stubs/configservice/keys.tsv").readText()
        private val clientKey = shipped.substringBefore('\t')

        @BeforeClass
        @JvmStatic
        fun serve() {
            keys.writeText(shipped)
            ConfigServer.start(8089, keys)
        }
    }
}
