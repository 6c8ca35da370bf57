package app.rating2

import app.gateway.AppSession
import app.prefs.ViewState

class LaunchCounter(private val sessionRepository: AppSession) {

    fun countLaunch() {
        // Nothing is counted until route search is ready.
        if (ViewState.isRouteSearchReady) {
            val clickCount = sessionRepository.getVideoClickCount()
            // Counting stops once the value reaches 15
            if (clickCount < 15) {
                // At count 1 the current time is stored. RatingPolicy reads it back through
                // getFirstVideoClickTime.
                if (clickCount == 1) {
                    val value: Long = System.currentTimeMillis()
                    sessionRepository.setFirstVideoClickTime(value)
                }
                sessionRepository.incrementVideoClickCount()
            }
        }
    }
}
