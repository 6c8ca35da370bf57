package app.alerts

import app.analytics.UserStats
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Sends what a user wrote in a feedback dialog, with the user's stats, to Firebase Crashlytics as
 * a non-fatal report. Nothing is sent while no Firebase app is set up.
 */
object FeedbackReporter {

    /** The report carries the text; tag marks the screen it came from, e.g. "[DRIVERS]". */
    class Feedback(message: String) : Exception(message)

    fun sendFeedback(userStats: UserStats, text: String, tag: String = "") {
        try {
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.setUserId(userStats.userUniqueId)
            crashlytics.setCustomKey("user_name", userStats.userName)
            crashlytics.setCustomKey("platform", userStats.platform)
            crashlytics.setCustomKey("app_version", userStats.appVersion)
            crashlytics.setCustomKey("os_version", userStats.osVersion)
            crashlytics.setCustomKey("map_layer", userStats.mapLayer)
            crashlytics.setCustomKey("date", "${userStats.dateYearMonth}-${userStats.dateMonthDay}")
            crashlytics.recordException(Feedback(if (tag.isEmpty()) text else "$tag $text"))
        } catch (e: Exception) {
            // Without an initialised Firebase app the feedback is dropped.
            e.printStackTrace()
        }
    }
}
