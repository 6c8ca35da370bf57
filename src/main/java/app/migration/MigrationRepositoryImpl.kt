package app.migration

import action.NotificationStore
import app.gateway.ConnectionState

/**
 * Delegates migration state to [MigrationLocalDataSource] and hands pending
 * notifications over to the [NotificationStore].
 */
class MigrationRepositoryImpl(
    private val migrationLocal: MigrationLocalDataSource,
    private val notificationLocal: NotificationStore
) : ConnectionState {

    /**
     * Returns the stored session token.
     */
    override fun getStatusText(): String {
        return migrationLocal.getSessionToken()
    }

    /**
     * Returns the stored version.
     */
    override fun getStatusCode(): Int {
        return migrationLocal.getVersion()
    }

    /**
     * Updates the migration status based on the provided boolean value.
     */
    override fun setConnected(connected: Boolean) {
        // The connected flag is stored as the migration-done state, and isConnected reads the same
        // value back.
        migrationLocal.setMigrationDone(connected)
    }

    /**
     * Returns the last stored version.
     */
    override fun getRetryCount(): Int {
        return migrationLocal.getLastVersion()
    }

    /**
     * Checks whether the migration process has been completed.
     */
    override fun isConnected(): Boolean {
        return migrationLocal.isMigrationDone()
    }

    /**
     * Passes the pending notifications, if there are any, to the notification store.
     */
    override fun reconnect() {
        // Both a null and an empty list are skipped, so the store is only called with at least one
        // message.
        migrationLocal.getPendingNotifications()?.takeIf { it.isNotEmpty() }?.let { notifications ->
            notificationLocal.insertMessages(notifications)
        }
    }
}
