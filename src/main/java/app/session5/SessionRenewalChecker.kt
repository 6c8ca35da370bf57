package app.session5

import app.gateway.AppSession
import java.util.concurrent.TimeUnit

/**
 * Checks whether the session should be refreshed.
 */
class SessionRenewalChecker(
    private val repository: AppSession,
) {

    /**
     * True when the session count has reached 10, more than 10 days have passed since the stored time,
     * and the second stored time is either unset (0) or also older than 10 days.
     */
    fun isRenewalDue(): Boolean = repository.isTracksOnHistoryFeedbackEnabled() &&
        repository.getTracksOnHistoryClickCount() == RENEWAL_COUNT &&
        System.currentTimeMillis() - firstClickTime > renewalThresholdMillis &&
        lastFeedbackTime.let { it == 0L || System.currentTimeMillis() - it > renewalThresholdMillis }

    /**
     * 10 days is 10 × 86,400,000 = 864,000,000 ms. Both age checks in isRenewalDue compare against
     * this.
     */
    private val renewalThresholdMillis: Long
        get() = TimeUnit.DAYS.toMillis(RENEWAL_THRESHOLD_DAYS)

    /**
     * Each of these getters reads the repository on every access. Nothing is cached between the
     * checks in isRenewalDue.
     */
    private val lastFeedbackTime: Long
        get() = repository.getLastTracksOnHistoryFeedbackTime()

    private val firstClickTime: Long
        get() = repository.getFirstTracksOnHistoryClickTime()

    companion object {
        // The count must equal 10 exactly, the same value at which SessionStartTracker stops
        // calling incrementTracksOnHistoryClickCount.
        private const val RENEWAL_COUNT = 10
        private const val RENEWAL_THRESHOLD_DAYS = 10L
    }
}
