package app.rating

import app.gateway.AppSession

/**
 * Advances the launch counter kept by the session repository.
 */
class LaunchCounter(
    private val sessionRepository: AppSession
) {
    /**
     * Advances the counter while the driver assignment count is below 5.
     */
    fun incrementLaunchCount() {
        // Stops advancing at 5, the exact value RatePromptPolicy requires before prompting.
        if (sessionRepository.getDriverAssignmentCount() < 5) {
            sessionRepository.incrementDriverAssignmentCount()
        }
    }
}
