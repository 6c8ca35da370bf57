package app.migration

import com.jalberix.wialon.data.repository.notification.NotificationMessageData

/**
 * Local storage for migration state and for notifications saved before the migration.
 */
interface MigrationLocalDataSource {
    /**
     * Returns the stored session token.
     */
    fun getSessionToken(): String

    /**
     * Returns the stored version.
     */
    fun getVersion(): Int

    /**
     * Stores whether the migration is done.
     *
     * @param isDone true if the migration is done.
     */
    fun setMigrationDone(isDone: Boolean)

    /**
     * Returns the last stored version.
     */
    fun getLastVersion(): Int

    /**
     * Returns whether the migration is done.
     */
    fun isMigrationDone(): Boolean

    /**
     * Returns the pending notification messages, or null if there are none.
     */
    fun getPendingNotifications(): List<NotificationMessageData>?
}
