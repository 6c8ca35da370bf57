/*
 * Decides whether to show the rating prompt. It requires video feedback to be enabled and the
 * click count to be exactly 15, with more than seven days since the first click. It also requires
 * that no feedback was ever recorded, or that the last one is more than seven days old.
 */
package app.rating2

import app.gateway.AppSession
import java.util.concurrent.TimeUnit

class RatingPolicy(private val sessionRepository: AppSession) {

    fun shouldShowRating(): Boolean {
        if (!sessionRepository.isVideoFeedbackEnabled()) return false

        val videoClickCount = sessionRepository.getVideoClickCount()
        val currentTimeMillis = System.currentTimeMillis()
        val firstClickTime = sessionRepository.getFirstVideoClickTime()
        val sevenDaysMillis = TimeUnit.DAYS.toMillis(7)

        // For example, a count of 15 with the first click eight days ago passes on, while six days
        // ago, or a count of 14, returns false.
        if (videoClickCount != 15 || (currentTimeMillis - firstClickTime) <= sevenDaysMillis) {
            return false
        }

        val timeNow = System.currentTimeMillis()
        val lastFeedbackTime = sessionRepository.getLastVideoFeedbackTime()

        return lastFeedbackTime == 0L || (timeNow - lastFeedbackTime) > sevenDaysMillis
    }

    companion object
}
