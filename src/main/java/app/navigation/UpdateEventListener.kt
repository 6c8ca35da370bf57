/*
 * Analytics and action hooks, each defaulting to a no-op, so implementers override only what they
 * need.
 */
package app.navigation

import com.jalberix.wialon.domain.entities.AnalyticsEvent

interface UpdateEventListener {
    fun trackScreenView() {}
    fun trackEvent(event: AnalyticsEvent) {}
    fun trackScreenName(name: String) {}
    fun onAction(name: String) {}
}
