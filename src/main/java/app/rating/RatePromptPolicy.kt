package app.rating

import app.gateway.AppSession
import java.util.concurrent.TimeUnit

/**
 * Decides whether a rate prompt should be shown.
 */
class RatePromptPolicy(
    private val sessionRepository: AppSession
) {

    /**
     * Determines whether a rate prompt should be displayed to the user.
     */
    fun shouldShowRatePrompt(): Boolean {
        val assignmentCountThreshold = 5

        if (!sessionRepository.isDriverFeedbackEnabled() || sessionRepository.getDriverAssignmentCount() != assignmentCountThreshold) return false

        val currentTime = System.currentTimeMillis()
        val lastFeedbackTime = sessionRepository.getLastDriverFeedbackTime()
        val sevenDaysInMillis = TimeUnit.DAYS.toMillis(7)

        // A zero time counts as never recorded and allows the prompt. Otherwise more than 7 days
        // (604,800,000 ms) must have passed.
        return lastFeedbackTime == 0L || currentTime - lastFeedbackTime > sevenDaysInMillis
    }
}
