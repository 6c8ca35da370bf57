package app.notification5

import action.NotificationStore
import com.jalberix.wialon.data.repository.notification.NotificationData
import com.jalberix.wialon.data.repository.notification.NotificationMessageData

/**
 * Notification calls are delegated one-to-one to the DAO, with entities mapped to and from data
 * objects on the way in and out.
 */
class NotificationRepository2(private val notificationMessageDao: NotificationRepository) : NotificationStore {

    /**
     * Held in memory only: nothing here reads or persists these two properties, and they start
     * empty.
     */
    private var notifications: List<NotificationData> = emptyList()
    private var notificationsSid: String = ""

    override fun loadNotifications(): List<NotificationData> = notifications

    override fun saveNotifications(data: List<NotificationData>) {
        notifications = data
    }

    override fun getNotificationsSid(): String = notificationsSid

    override fun setNotificationsSid(sid: String) {
        notificationsSid = sid
    }

    override fun insertMessage(notificationMessageData: NotificationMessageData): Long =
        notificationMessageDao.insertNotification(notificationMessageData.toEntity())

    override fun removeMessagesByName(notificationName: String, userId: Long, serviceId: Int) {
        notificationMessageDao.deleteNotificationsByName(notificationName, userId, serviceId)
    }

    override fun deleteAllButNewestMessages(keepCount: Int, userId: Long, serverHash: Int) {
        // The DAO takes userId first and keepCount last, so the arguments are reordered relative
        // to this method's parameters.
        notificationMessageDao.deleteAllButNewest(userId, serverHash, keepCount)
    }

    override fun markMessagesReadByName(id: Long, notificationName: String, sid: Int) {
        notificationMessageDao.markAsReadByName(id, notificationName, sid)
    }

    override fun markAllMessagesRead(id: Long, sid: Int) {
        notificationMessageDao.markAllAsRead(id, sid)
    }

    override fun loadMessages(id: Long, sid: Int, from: Int, to: Int): List<NotificationMessageData> =
        notificationMessageDao.getNotificationsInRange(id, sid, from, to).toDataList()

    override fun loadMessagesByName(id: Long, notificationName: String, sid: Int, from: Int, to: Int): List<NotificationMessageData> =
        notificationMessageDao.getNotificationsByName(id, notificationName, sid, from, to).toDataList()

    /**
     * Only a positive pageSize selects the paged query. Null, zero or a negative size loads the
     * unread notifications instead.
     */
    override fun loadUnreadMessages(id: Long, sid: Int, pageSize: Int?): List<NotificationMessageData> =
        if (pageSize != null && pageSize > 0) notificationMessageDao.getNotificationsFrom(id, sid, pageSize).toDataList()
        else notificationMessageDao.getUnreadNotifications(id, sid).toDataList()

    override fun removeStaleMessages(notificationsIds: List<Pair<Long, Long>>, serviceId: Long, notificationId: Int) {
        notificationMessageDao.removeStaleNotifications(notificationsIds, serviceId, notificationId)
    }

    override fun removeStaleMessagesByName(notificationName: String, notificationsIds: List<Pair<Long, Long>>, accessHash: Long, userId: Int) {
        notificationMessageDao.removeStaleNotificationsByName(notificationName, notificationsIds, accessHash, userId)
    }

    override fun removeMessages(notifications: List<Pair<Long, Long>>, serviceId: Long, notificationId: Int) {
        notificationMessageDao.removeNotifications(notifications, serviceId, notificationId)
    }

    /**
     * Returns whatever list the DAO's bulk insert returns for the mapped entities.
     */
    override fun insertMessages(notificationMessagesData: List<NotificationMessageData>): List<Long> {
        val entities = notificationMessagesData.toEntityList()
        return notificationMessageDao.insertNotifications(entities)
    }

    override fun removeAllMessages(id: Long, sid: Int) {
        notificationMessageDao.deleteAllNotifications(id, sid)
    }

    override fun loadUnreadNotificationNames(id: Long, sid: Int): List<String> =
        notificationMessageDao.getUnreadNotificationNames(id, sid)

    override fun loadNotificationNames(id: Long, sid: Int): List<String> =
        notificationMessageDao.getNotificationNames(id, sid)
}
