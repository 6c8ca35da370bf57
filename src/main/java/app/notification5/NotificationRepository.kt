package app.notification5

import com.jalberix.wialon.local.notifications.NotificationMessageEntity

/**
 * Rows are identified by the (time, unitId) pair, and every query and delete is scoped by userId
 * and serverHash.
 */
abstract class NotificationRepository {
    
    // ==================== INSERT OPERATIONS ====================
    
    /**
     * Insert a single notification message
     */
    abstract fun insertNotification(notification: NotificationMessageEntity): Long
    
    /**
     * Insert multiple notification messages
     */
    abstract fun insertNotifications(notifications: List<NotificationMessageEntity>): List<Long>
    
    // ==================== QUERY OPERATIONS ====================
    
    
    /**
     * Get unread notifications only
     */
    abstract fun getUnreadNotifications(userId: Long, serverHash: Int): List<NotificationMessageEntity>
    
    /**
     * Get all notifications list
     */
    abstract fun getNotifications(userId: Long, serverHash: Int): List<NotificationMessageEntity>
    
    /**
     * Get notifications in a range
     */
    abstract fun getNotificationsFrom(userId: Long, serverHash: Int, limit: Int): List<NotificationMessageEntity>
    
    // ==================== PAGINATION OPERATIONS ====================
    
    /**
     * Get notifications in specific range
     */
    abstract fun getNotificationsInRange(userId: Long, serverHash: Int, offset: Int, limit: Int): List<NotificationMessageEntity>
    
    /**
     * Get notifications by name in specific range
     */
    abstract fun getNotificationsByName(userId: Long, notificationName: String, serverHash: Int, offset: Int, limit: Int): List<NotificationMessageEntity>
    
    // ==================== NAME-BASED OPERATIONS ====================
    
    /**
     * Get notification names
     */
    abstract fun getNotificationNames(userId: Long, serverHash: Int): List<String>
    
    /**
     * Get names of unread notifications
     */
    abstract fun getUnreadNotificationNames(userId: Long, serverHash: Int): List<String>
    
    // ==================== READER STATUS OPERATIONS ====================
    
    /**
     * Delete all notifications except the newest [limit] ones
     */
    abstract fun deleteAllButNewest(userId: Long, serverHash: Int, limit: Int)

    /**
     * Mark all notifications as read for a specific user
     */
    abstract fun markAllAsRead(userId: Long, serverHash: Int)
    
    // ==================== DELETE OPERATIONS ====================
    
    /**
     * Delete all notifications for a specific user
     */
    abstract fun deleteAllNotifications(userId: Long, serverHash: Int)

    /**
     * Delete notifications matching specific time and unit
     * (used to clean up removed messages from local cache)
     */
    abstract fun deleteNotification(time: Long, unitId: Long, userId: Long, serverHash: Int)

    
    /**
     * Mark notifications as read by notification name.
     */
    abstract fun markAsReadByName(userId: Long, notificationName: String, serverHash: Int)

    /**
     * Removes local notifications that are not in the given list.
     *
     * Any local notification that does not have a matching (timestamp, unitId)
     * pair in [notificationsIds] will be deleted from the local database.
     *
     * @param notificationsIds Notification identifiers, each a (timestamp, unitId) pair.
     * @param userId Owner identifier.
     */
    open fun removeStaleNotifications(
        notificationsIds: List<Pair<Long, Long>>,
        userId: Long,
        serverHash: Int,
    ) {
        // Every visible row for this user and server hash is checked.
        for (entity in getNotifications(userId, serverHash)) {
            // The match is on the exact (time, unitId) pair. An empty list deletes every row
            // fetched, and each lookup scans the whole list.
            if (!notificationsIds.contains(Pair(entity.time, entity.unitId))) {
                // Every local row with this time and unit is removed, including duplicates that
                // share the pair.
                deleteNotification(entity.time, entity.unitId, userId, serverHash)
            }
        }
    }


    /**
     * Removes local notifications by their (timestamp, unitId) pairs.
     */
    open fun removeNotifications(notifications: List<Pair<Long, Long>>, userId: Long, serverHash: Int) {
        // Each pair is deleted on its own. An empty list does nothing, and a duplicated pair just
        // repeats the delete.
        for (notification in notifications) {
            deleteNotification(notification.first, notification.second, userId, serverHash)
        }
    }

    /**
     * Same as [removeStaleNotifications], limited to notifications with the given name.
     */
    open fun removeStaleNotificationsByName(
        notificationName: String,
        notificationsIds: List<Pair<Long, Long>>,
        userId: Long,
        serverHash: Int
    ) {
        // The name filter runs on all visible rows for this user and server hash.
        val namedNotifications = getNotifications(userId, serverHash).filter { it.notificationName == notificationName }
        for (entity in namedNotifications) {
            if (!notificationsIds.contains(Pair(entity.time, entity.unitId))) {
                deleteNotification(entity.time, entity.unitId, userId, serverHash)
            }
        }
    }

    /**
     * Unlike markAsReadByName, this takes notificationName before userId, so keep the order in mind
     * at call sites.
     */
    abstract fun deleteNotificationsByName(notificationName: String, userId: Long, serverHash: Int)

}
