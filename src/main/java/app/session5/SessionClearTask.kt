package app.session5

import app.gateway.AppSession

/**
 * Delegates session clearing to the repository.
 */
class SessionClearTask(
    private val repository: AppSession,
) {

    /**
     * Clearing is only the repository's disableTracksOnHistoryFeedback call; this class keeps no state of its own.
     */
    fun clearSession() = repository.disableTracksOnHistoryFeedback()
}
