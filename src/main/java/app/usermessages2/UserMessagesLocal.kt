/*
 * Local store for user notifications: bulk insert, per-user fetch and purge, and read or deleted
 * marks on a single message.
 */
package app.usermessages2

import com.jalberix.wialon.data.model.UserNotificationModel

interface UserMessagesLocal {
    fun deleteByUserId(userId: Long)
    fun setRead(messageId: Int, userId: Long)
    fun setDeleted(messageId: Int, userId: Long)
    fun insertAll(userMessages: List<UserNotificationModel>)
    fun getAllByUserId(userId: Long): List<UserNotificationModel>
}
