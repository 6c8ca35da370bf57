package action

import com.jalberix.wialon.data.repository.notification.NotificationData
import com.jalberix.wialon.data.repository.notification.NotificationMessageData

/**
 * Local storage for notifications and their messages. Several calls take a count or pushCount
 * alongside the notification id.
 */
interface NotificationStore {
    fun getPushToken(): String
    fun loadNotifications(): List<NotificationData>
    fun extractMessageIds(messages: List<NotificationMessageData>): List<Long>
    fun loadPendingMessageIds(notificationId: Long, pushCount: Int): List<String>
    fun updateMessageText(id: Long, text: String, pushCount: Int)
    fun loadMessagesPage(offset: Long, limit: Int, index: Int?): List<NotificationMessageData>
    fun deleteMessagesFor(ids: String)
    /**
     * The ranges are pairs of Long bounds. addMessageRanges and updateMessageRanges take the same
     * index and kind arguments.
     */
    fun removeMessageRanges(ranges: List<Pair<Long, Long>>, index: Long, kind: Int)
    fun insertMessage(message: NotificationMessageData): Long
    fun saveMessageText(text: String, flag: Long, count: Int)
    fun saveNotifications(data: List<NotificationData>)
    fun loadMessageTexts(notificationId: Long, item: Int): List<String>
    fun updateMessageStatus(status: Int, notificationId: Long, count: Int)
    fun loadMessages(notificationId: Long, offset: Int, limit: Int, count: Int): List<NotificationMessageData>
    fun loadMessageTimestamps(notificationId: Long, text: String, start: Int, end: Int, max: Int): List<NotificationMessageData>
    fun addMessageRanges(ranges: List<Pair<Long, Long>>, index: Long, kind: Int)
    fun updateMessageRanges(data: String, ranges: List<Pair<Long, Long>>, index: Long, kind: Int)
    fun deleteMessages(notificationId: Long, count: Int)
    fun markMessagesRead(notificationId: Long, count: Int)
}
