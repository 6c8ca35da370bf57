package action

import com.jalberix.wialon.data.repository.notification.NotificationData
import com.jalberix.wialon.data.repository.notification.NotificationMessageData

/**
 * Local storage for notifications and their messages. Message calls are scoped to a user id and
 * the hash of the server the messages came from.
 */
interface NotificationStore {
    fun getPushToken(): String
    fun loadNotifications(): List<NotificationData>
    fun extractMessageIds(messages: List<NotificationMessageData>): List<Long>
    fun loadPendingMessageIds(userId: Long, serverHash: Int): List<String>
    fun updateMessageText(userId: Long, name: String, serverHash: Int)
    fun loadMessagesPage(userId: Long, serverHash: Int, currentMessageIndex: Int?): List<NotificationMessageData>
    fun deleteMessagesFor(ids: String)
    /**
     * The ranges are pairs of Long bounds. addMessageRanges and updateMessageRanges take the same
     * user and hash arguments.
     */
    fun removeMessageRanges(rangeList: List<Pair<Long, Long>>, userId: Long, serverHash: Int)
    fun insertMessage(message: NotificationMessageData): Long
    fun saveMessageText(text: String, userId: Long, serverHash: Int)
    fun saveNotifications(data: List<NotificationData>)
    fun loadMessageTexts(userId: Long, serverHash: Int): List<String>
    fun updateMessageStatus(nextMessageId: Int, userId: Long, serverHash: Int)
    fun loadMessages(userId: Long, serverHash: Int, offset: Int, limit: Int): List<NotificationMessageData>
    fun loadMessageTimestamps(userId: Long, text: String, serverHash: Int, offset: Int, limit: Int): List<NotificationMessageData>
    fun addMessageRanges(rangeList: List<Pair<Long, Long>>, userId: Long, serverHash: Int)
    fun updateMessageRanges(notificationName: String, ranges: List<Pair<Long, Long>>, userId: Long, serverHash: Int)
    fun deleteMessages(userId: Long, serverHash: Int)
    fun markMessagesRead(user: Long, serverHash: Int)
}
