package app.rating2

import app.gateway.AppSession

class SessionCleaner(private val sessionRepository: AppSession) {

    /**
     * Clearing the session here consists only of calling disableVideoFeedback.
     */
    fun clearSession() {
        sessionRepository.disableVideoFeedback()
    }
}
