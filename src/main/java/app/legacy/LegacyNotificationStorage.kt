package app.legacy

import android.content.Context
import com.google.gson.Gson

/**
 * Notifications kept by the app version before the migration: a JSON array in a private
 * preference file. Null when nothing was kept.
 */
class LegacyNotificationStorage private constructor(private val context: Context) {

    /**
     * One kept notification; position is a JSON object with "x" and "y" fields.
     */
    class StoredNotification(
        val userId: Int,
        val unitId: Int,
        val text: String,
        val notificationName: String,
        val time: Long,
        val position: String?,
        val type: Int
    )

    fun getNotifications(): Array<StoredNotification>? {
        val json = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
            .getString(NOTIFICATIONS_KEY, null) ?: return null
        return Gson().fromJson(json, Array<StoredNotification>::class.java)
    }

    companion object {
        private const val PREFERENCES_NAME = "notifications_preferences"
        private const val NOTIFICATIONS_KEY = "notifications"

        @Volatile
        private var instance: LegacyNotificationStorage? = null

        fun getInstance(context: Context): LegacyNotificationStorage =
            instance ?: synchronized(this) {
                instance ?: LegacyNotificationStorage(context.applicationContext).also { instance = it }
            }
    }
}
