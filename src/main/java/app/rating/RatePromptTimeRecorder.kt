package app.rating

import app.gateway.AppSession

/**
 * Class responsible for recording the time when the rate prompt was shown to the user.
 * Ensures that the timestamp is stored using the provided session repository.
 */
class RatePromptTimeRecorder(
    private val sessionRepository: AppSession
) {
    /**
     * Marks the current time as the time when the rate prompt was shown.
     * Updates the associated `sessionRepository` with the current timestamp.
     */
    fun markRatePromptShown() {
        // Stores wall-clock epoch milliseconds, the same clock RatePromptPolicy uses through
        // System.currentTimeMillis.
        sessionRepository.setLastDriverFeedbackTime(System.currentTimeMillis())
    }
}
