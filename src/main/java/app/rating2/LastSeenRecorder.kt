package app.rating2

import app.gateway.AppSession

class LastSeenRecorder(private val sessionRepository: AppSession) {

    fun recordNow() {
        // Stores the current wall-clock time in milliseconds through setLastDriverFeedbackTime.
        sessionRepository.setLastDriverFeedbackTime(System.currentTimeMillis())
    }
}
