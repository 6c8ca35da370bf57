package app.rating

import app.gateway.AppSession

/**
 * Advances the launch counter kept by the session repository.
 */
class LaunchCounter(
    private val sessionRepository: AppSession
) {
    /**
     * Advances the counter while the current theme index is below 5.
     */
    fun incrementLaunchCount() {
        // Stops advancing at 5, the exact value RatePromptPolicy requires before prompting.
        if (sessionRepository.getThemeIndex() < 5) {
            sessionRepository.toggleMenu()
        }
    }
}
