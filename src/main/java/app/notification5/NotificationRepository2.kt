/*
 * Implements NotificationStore with two parts. The notification list and its sid live only in this
 * instance's fields and are replaced wholesale on each save. Every message operation is forwarded
 * to the injected NotificationRepository. Message data is converted to entity form on the way in
 * with toEntity or toEntityList, and back on the way out with toDataList. Most message calls are
 * scoped by the pair userId and serverHash. The DAO alone decides what a given user and server
 * hash match.
 */
package app.notification5

import action.NotificationStore
import com.jalberix.wialon.data.repository.notification.NotificationData
import com.jalberix.wialon.data.repository.notification.NotificationMessageData

class NotificationRepository2(private val notificationMessageDao: NotificationRepository) : NotificationStore {

    /**
     * Kept in memory only and never passed to the DAO, so it lasts as long as this repository
     * instance.
     */
    private var notifications: List<NotificationData> = emptyList()
    private var notificationsSid: String = ""

    override fun loadNotifications(): List<NotificationData> = notifications

    override fun saveNotifications(data: List<NotificationData>) {
        // Stores the caller's list reference as given, so a later loadNotifications returns that
        // same list object.
        notifications = data
    }

    override fun getNotificationsSid(): String = notificationsSid

    override fun setNotificationsSid(sid: String) {
        notificationsSid = sid
    }

    /**
     * The returned Long is whatever the DAO's single insert yields, passed back unchanged.
     */
    override fun insertMessage(notificationMessageData: NotificationMessageData): Long =
        notificationMessageDao.insertNotification(notificationMessageData.toEntity())

    override fun removeMessagesByName(notificationName: String, userId: Long, serverHash: Int) {
        notificationMessageDao.deleteNotificationsByName(notificationName, userId, serverHash)
    }

    override fun deleteAllButNewestMessages(keepCount: Int, userId: Long, serverHash: Int) {
        // The DAO takes userId first and keepCount last, so the arguments are reordered relative
        // to this method's parameters.
        notificationMessageDao.deleteAllButNewest(userId, serverHash, keepCount)
    }

    override fun markMessagesReadByName(userId: Long, notificationName: String, serverHash: Int) {
        notificationMessageDao.markAsReadByName(userId, notificationName, serverHash)
    }

    override fun markAllMessagesRead(userId: Long, serverHash: Int) {
        notificationMessageDao.markAllAsRead(userId, serverHash)
    }

    /**
     * Offset and limit go to the DAO as given, so paging rules and the order of rows are set by
     * the DAO query.
     */
    override fun loadMessages(userId: Long, serverHash: Int, offset: Int, limit: Int): List<NotificationMessageData> =
        notificationMessageDao.getNotificationsInRange(userId, serverHash, offset, limit).toDataList()

    override fun loadMessagesByName(userId: Long, notificationName: String, serverHash: Int, offset: Int, limit: Int): List<NotificationMessageData> =
        notificationMessageDao.getNotificationsByName(userId, notificationName, serverHash, offset, limit).toDataList()

    /**
     * Only a positive limit selects the paged query. Null, zero or a negative size loads the
     * unread notifications instead.
     */
    override fun loadUnreadMessages(userId: Long, serverHash: Int, limit: Int?): List<NotificationMessageData> =
        if (limit != null && limit > 0) notificationMessageDao.getNotificationsFrom(userId, serverHash, limit).toDataList()
        else notificationMessageDao.getUnreadNotifications(userId, serverHash).toDataList()

    /**
     * Each id is a pair of Longs whose meaning and matching are defined by the DAO. This class
     * only forwards the list with the user and server scope.
     */
    override fun removeStaleMessages(notificationsIds: List<Pair<Long, Long>>, userId: Long, serverHash: Int) {
        notificationMessageDao.removeStaleNotifications(notificationsIds, userId, serverHash)
    }

    override fun removeStaleMessagesByName(notificationName: String, notificationsIds: List<Pair<Long, Long>>, userId: Long, serverHash: Int) {
        notificationMessageDao.removeStaleNotificationsByName(notificationName, notificationsIds, userId, serverHash)
    }

    override fun removeMessages(notifications: List<Pair<Long, Long>>, userId: Long, serverHash: Int) {
        notificationMessageDao.removeNotifications(notifications, userId, serverHash)
    }

    /**
     * The whole list is converted before the single DAO call. The returned ids are the DAO's
     * result for that batch.
     */
    override fun insertMessages(notificationMessagesData: List<NotificationMessageData>): List<Long> {
        val entities = notificationMessagesData.toEntityList()
        return notificationMessageDao.insertNotifications(entities)
    }

    override fun removeAllMessages(userId: Long, serverHash: Int) {
        notificationMessageDao.deleteAllNotifications(userId, serverHash)
    }

    override fun loadUnreadNotificationNames(userId: Long, serverHash: Int): List<String> =
        notificationMessageDao.getUnreadNotificationNames(userId, serverHash)

    override fun loadNotificationNames(userId: Long, serverHash: Int): List<String> =
        notificationMessageDao.getNotificationNames(userId, serverHash)
}
