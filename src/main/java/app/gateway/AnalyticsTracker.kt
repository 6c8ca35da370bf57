/*
 * Declares analytics calls: starting a session, tracking events with or without parameters,
 * setting user and named properties, and flushing events.
 */
package app.gateway

import com.jalberix.wialon.domain.entities.AnalyticsEvent

interface AnalyticsTracker {
    fun flushEvents()
    fun setProperty(propertyName: String, value: String)
    fun logEventWithParams(event: String, params: Map<String, Any>?)
    fun startSession()
    fun setUserProperty(property: String)
    fun trackEvent(event: AnalyticsEvent)
}
