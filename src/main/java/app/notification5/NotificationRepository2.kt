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
    private var notificationFilter: String = ""

    override fun loadNotifications(): List<NotificationData> = notifications

    override fun saveNotifications(data: List<NotificationData>) {
        notifications = data
    }

    override fun getPushToken(): String = notificationFilter

    override fun deleteMessagesFor(ids: String) {
        notificationFilter = ids
    }

    override fun insertMessage(notificationMessageData: NotificationMessageData): Long =
        notificationMessageDao.insertNotification(notificationMessageData.toEntity())

    override fun saveMessageText(notificationName: String, userId: Long, serviceId: Int) {
        notificationMessageDao.deleteNotificationsByName(notificationName, userId, serviceId)
    }

    override fun updateMessageStatus(accessHash: Int, userId: Long, db: Int) {
        // The DAO takes userId first and accessHash last, so the arguments are reordered relative
        // to this method's parameters.
        notificationMessageDao.markAsRead(userId, db, accessHash)
    }

    override fun updateMessageText(id: Long, notificationName: String, sid: Int) {
        notificationMessageDao.markAsRemoved(id, notificationName, sid)
    }

    override fun deleteMessages(id: Long, sid: Int) {
        notificationMessageDao.markAllAsRead(id, sid)
    }

    override fun loadMessages(id: Long, sid: Int, from: Int, to: Int): List<NotificationMessageData> =
        notificationMessageDao.getNotificationsInRange(id, sid, from, to).toDataList()

    override fun loadMessageTimestamps(id: Long, notificationName: String, sid: Int, from: Int, to: Int): List<NotificationMessageData> =
        notificationMessageDao.getNotificationsByName(id, notificationName, sid, from, to).toDataList()

    /**
     * Only a positive pageSize selects the paged query. Null, zero or a negative size loads the
     * unread notifications instead.
     */
    override fun loadMessagesPage(id: Long, sid: Int, pageSize: Int?): List<NotificationMessageData> =
        if (pageSize != null && pageSize > 0) notificationMessageDao.getNotificationsFrom(id, sid, pageSize).toDataList()
        else notificationMessageDao.getUnreadNotifications(id, sid).toDataList()

    override fun removeMessageRanges(notificationsIds: List<Pair<Long, Long>>, serviceId: Long, notificationId: Int) {
        notificationMessageDao.removeStaleNotifications(notificationsIds, serviceId, notificationId)
    }

    override fun updateMessageRanges(notificationName: String, notificationsIds: List<Pair<Long, Long>>, accessHash: Long, userId: Int) {
        notificationMessageDao.removeStaleNotificationsByName(notificationName, notificationsIds, accessHash, userId)
    }

    override fun addMessageRanges(notifications: List<Pair<Long, Long>>, serviceId: Long, notificationId: Int) {
        notificationMessageDao.removeNotifications(notifications, serviceId, notificationId)
    }

    /**
     * Returns whatever list the DAO's bulk insert returns for the mapped entities.
     */
    override fun extractMessageIds(notificationMessagesData: List<NotificationMessageData>): List<Long> {
        val entities = notificationMessagesData.toEntityList()
        return notificationMessageDao.insertNotifications(entities)
    }

    override fun markMessagesRead(id: Long, sid: Int) {
        notificationMessageDao.deleteAllNotifications(id, sid)
    }

    override fun loadMessageTexts(id: Long, sid: Int): List<String> =
        notificationMessageDao.getServerHashes(id, sid)

    override fun loadPendingMessageIds(id: Long, sid: Int): List<String> =
        notificationMessageDao.getNotificationNames(id, sid)
}
