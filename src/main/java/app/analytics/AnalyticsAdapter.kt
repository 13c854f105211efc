/*
 * Contract an analytics adapter implements: setup, data-collection refresh and API key lookup.
 */
package app.analytics

interface AnalyticsAdapter {
    fun initialize()
    fun setUpSdk()
    fun refreshDataCollection()
    fun getApiKey(): String
}
