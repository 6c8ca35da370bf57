package app.alerts

import app.analytics.UserStats
import app.blocking.BlockNotice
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

    /** The report of a local server's block (or of its coming block, isAlert), named by the server. */
    class BlockAlert(message: String) : Exception(message)

    /**
     * Sends a local server's block notice to Firebase Crashlytics as a non-fatal report: the server
     * name, the notice's dates and reason, and the two identifying values the caller gives.
     */
    fun sendBlockAlert(serverName: String, notice: BlockNotice, name: String, id: String, isAlert: Boolean) {
        try {
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.setUserId(id)
            crashlytics.setCustomKey("user_name", name)
            crashlytics.setCustomKey("server_name", serverName)
            crashlytics.setCustomKey("block_date", notice.getBlockDate())
            crashlytics.setCustomKey("alert_date", notice.getAlertDate())
            crashlytics.setCustomKey("server_time", notice.getServerTime())
            crashlytics.setCustomKey("reason", notice.getReason())
            crashlytics.recordException(BlockAlert((if (isAlert) "[LOCAL_ALERT] " else "[LOCAL_BLOCK] ") + serverName))
        } catch (e: Exception) {
            // Without an initialised Firebase app the report is dropped.
            e.printStackTrace()
        }
    }
}
