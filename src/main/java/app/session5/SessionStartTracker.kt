package app.session5

import app.gateway.AppSession

/**
 * Counts sessions up to 10 and stores the time when the count is 1.
 */
class SessionStartTracker(
    private val repository: AppSession,
) {

    /**
     * Once the stored count reaches 10, this returns before storing a time or calling
     * incrementTracksOnHistoryClickCount.
     */
    fun trackSessionStart() {
        val currentCount = repository.getTracksOnHistoryClickCount()
        if (currentCount >= 10) {
            return
        }

        // The time is stored only when the count read here is exactly 1. Every other count below
        // 10 skips it.
        if (currentCount == 1) {
            val now = System.currentTimeMillis()
            repository.setFirstTracksOnHistoryClickTime(now)
        }

        repository.incrementTracksOnHistoryClickCount()
    }
}
