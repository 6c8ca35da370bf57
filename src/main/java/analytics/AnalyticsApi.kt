/*
 * Defines the analytics backend contract: initialize with a Context, identify the user, set
 * properties, track screens, log or post events, and flush.
 */
package analytics

import android.content.Context

interface AnalyticsApi  {

    companion object

    fun init(context: Context)
    fun setUserId(userId: String)
    fun setScreenActive(screenName: String, isActive: Boolean)
    fun setProperty(propertyName: String, value: String)
    fun logEvent(event: String, params: Map<String, Any>?)
    fun flush()
    fun postEvent(event: String, param: String? = null, value: String? = null)
}
