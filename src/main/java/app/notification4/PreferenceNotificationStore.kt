/*
 * Serves migration data through MigrationLocalDataSource, reading SharedPreferences and the legacy
 * notification storage. The session token comes from the gcm preferences file, while the two
 * version numbers and the migration flag live in the settings file. Pending notifications are read
 * from LegacyNotificationStorage, and each stored row is converted to NotificationMessageData,
 * with its JSON position string split into x and y values by two private parsers. Nothing is
 * cached, so each call opens the preferences file again.
 */
package app.notification4

import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import app.legacy.LegacyNotificationStorage
import app.migration.MigrationLocalDataSource
import com.google.gson.JsonParser
import com.jalberix.wialon.data.repository.notification.NotificationMessageData

class PreferenceNotificationStore(private val context: Context) : MigrationLocalDataSource {

    private val settingsPreferencesName = "settings_preferences"
    private val gcmPreferencesName = "gcm_preferences_key"
    private val fcmRegIdKey = "property_fcm_reg_id"
    private val showZoomControlsKey = "show_zoom_controls"
    private val blockScreenModeKey = "block_screen_mode"
    private val notificationSoundKey = "notification_sound"
    private val migrationNeededKey = "key_migration_needed"

    private fun getSettingsPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences(settingsPreferencesName, MODE_PRIVATE)

    private fun getGcmPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences(gcmPreferencesName, MODE_PRIVATE)

    /**
     * A missing key and a stored null both yield an empty string.
     */
    override fun getSessionToken(): String =
        getGcmPreferences(context).getString(fcmRegIdKey, "") ?: ""

    /**
     * Defaults to 2 when nothing is stored under the block screen mode key.
     */
    override fun getVersion(): Int =
        getSettingsPreferences(context).getInt(blockScreenModeKey, 2)

    override fun setMigrationDone(migrationDone: Boolean) {
        // apply() writes to disk in the background, but reads in this process see the new value
        // immediately.
        getSettingsPreferences(context).edit().putBoolean(migrationNeededKey, migrationDone).apply()
    }

    /**
     * Returns 0 when nothing is stored under the notification sound key.
     */
    override fun getLastVersion(): Int =
        getSettingsPreferences(context).getInt(notificationSoundKey, 0)

    /**
     * Defaults to true, so an install that never wrote the flag reports migration as done.
     */
    override fun isMigrationDone(): Boolean =
        getSettingsPreferences(context).getBoolean(migrationNeededKey, true)

    override fun getPendingNotifications(): List<NotificationMessageData>? {
        val rows: Array<LegacyNotificationStorage.StoredNotification>? =
            LegacyNotificationStorage.getInstance(context).getNotifications()

        // A null array from the legacy storage yields null, not an empty list. User and unit ids
        // are widened to Long, and a position that fails to parse leaves its coordinate null.
        return rows?.map { row ->
            NotificationMessageData(
                "",
                row.userId.toLong(),
                row.unitId.toLong(),
                row.text,
                row.notificationName,
                row.time,
                null,
                row.position.parseYValue(),
                row.position.parseXValue(),
                row.type,
                true
            )
        }
    }

    // The position is stored as a JSON object with "x" and "y" fields
    private fun String?.parseYValue(): Double? {
        return try {
            val parsed = JsonParser.parseString(this).asJsonObject
            // Non-object JSON already throws in asJsonObject above and lands in the catch, so only
            // a missing y reaches the else branch.
            if (parsed.isJsonObject && parsed.asJsonObject.has("y")) {
                parsed.asJsonObject.get("y").asDouble
            } else {
                null
            }
        } catch (_: Exception) {
            null
        }
    }

    private fun String?.parseXValue(): Double? {
        return try {
            val parsed = JsonParser.parseString(this).asJsonObject
            if (parsed.isJsonObject) {
                // With no x field, get returns null and asDouble throws, which the catch turns
                // into null.
                parsed.asJsonObject.get("x").asDouble
            } else {
                null
            }
        } catch (_: Exception) {
            null
        }
    }
}
