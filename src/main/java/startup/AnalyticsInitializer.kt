/*
 * Fills the static AnalyticsEventListener slot. After initialize runs, each onEvent call turns its
 * three strings into one AnalyticsEvent and passes it to the injected tracker's trackEvent.
 */
package startup

import app.gateway.AnalyticsTracker
import com.jalberix.wialon.domain.entities.AnalyticsEvent

class AnalyticsInitializer(val analyticsRepository: AnalyticsTracker) : Initializer {

    override fun initialize() {
        AnalyticsEventListener.listener = object : AnalyticsEventListener {
            override fun onEvent(event: String, parameter: String, value: String) {
                analyticsRepository.trackEvent(AnalyticsEvent(event, parameter, value))
            }
        }
    }
}
