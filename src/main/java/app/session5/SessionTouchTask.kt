package app.session5

import app.gateway.AppSession

/**
 * Stores the current time in the repository.
 */
class SessionTouchTask(
    private val repository: AppSession,
) {

    /**
     * Stores wall-clock epoch milliseconds from System.currentTimeMillis.
     */
    fun touchSession() = repository.setLastTracksOnHistoryFeedbackTime(System.currentTimeMillis())
}
