package action

import com.jalberix.wialon.data.repository.notification.NotificationData
import com.jalberix.wialon.data.repository.notification.NotificationMessageData

/**
 * Local storage for notifications and their messages. Message calls are scoped to a user id and
 * the hash of the server the messages came from.
 */
interface NotificationStore {
    fun getNotificationsSid(): String
    fun loadNotifications(): List<NotificationData>
    fun insertMessages(messages: List<NotificationMessageData>): List<Long>
    fun loadNotificationNames(userId: Long, serverHash: Int): List<String>
    fun markMessagesReadByName(userId: Long, name: String, serverHash: Int)
    fun loadUnreadMessages(userId: Long, serverHash: Int, limit: Int?): List<NotificationMessageData>
    fun setNotificationsSid(sid: String)
    /**
     * Message ids are (time, unitId) pairs. removeMessages and removeStaleMessagesByName take the
     * same user and hash arguments.
     */
    fun removeStaleMessages(messageIds: List<Pair<Long, Long>>, userId: Long, serverHash: Int)
    fun insertMessage(message: NotificationMessageData): Long
    fun removeMessagesByName(notificationName: String, userId: Long, serverHash: Int)
    fun saveNotifications(data: List<NotificationData>)
    fun loadUnreadNotificationNames(userId: Long, serverHash: Int): List<String>
    fun deleteAllButNewestMessages(keepCount: Int, userId: Long, serverHash: Int)
    fun loadMessages(userId: Long, serverHash: Int, offset: Int, limit: Int): List<NotificationMessageData>
    fun loadMessagesByName(userId: Long, notificationName: String, serverHash: Int, offset: Int, limit: Int): List<NotificationMessageData>
    fun removeMessages(messageIds: List<Pair<Long, Long>>, userId: Long, serverHash: Int)
    fun removeStaleMessagesByName(notificationName: String, messageIds: List<Pair<Long, Long>>, userId: Long, serverHash: Int)
    fun markAllMessagesRead(userId: Long, serverHash: Int)
    fun removeAllMessages(user: Long, serverHash: Int)
}
