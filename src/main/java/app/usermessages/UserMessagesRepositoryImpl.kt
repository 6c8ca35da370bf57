/*
 * Stores and reads user notifications locally through UserMessagesDao, converting between
 * UserNotificationModel and UserMessagesEntity. HTML entities in h and in the body are decoded
 * before storing, so reads return the decoded text. setDeleted removes the row instead of flagging
 * it.
 */
package app.usermessages

import app.usermessages2.UserMessagesLocal
import app.util3.HtmlDecoder
import com.jalberix.wialon.data.model.MessageContents
import com.jalberix.wialon.data.model.UserNotificationModel
import com.jalberix.wialon.local.usermessages.UserMessagesEntity

class UserMessagesRepositoryImpl(
    private val userMessagesDao: UserMessagesDao,
) : UserMessagesLocal {

    override fun deleteByUserId(userId: Long) {
        userMessagesDao.deleteAllForUser(userId)
    }

    /**
     * The DAO takes userId first, so the two arguments are passed in swapped order; the read flag
     * is always set to true.
     */
    override fun setRead(messageId: Int, userId: Long) {
        userMessagesDao.updateReadStatus(userId, true, messageId)
    }

    override fun setDeleted(messageId: Int, userId: Long) {
        userMessagesDao.deleteMessage(userId, messageId)
    }

    /**
     * The model's id is stored as messageId, and creationTime as t. Only h and the body go through
     * HtmlDecoder; s is stored as received.
     */
    override fun insertAll(notifications: List<UserNotificationModel>) {
        userMessagesDao.insertMessages(
            notifications.map {
                UserMessagesEntity(
                    userId = it.userId,
                    messageId = it.id,
                    t = it.creationTime,
                    h = HtmlDecoder.decodeHtmlEntities(it.h),
                    s = it.s,
                    body = HtmlDecoder.decodeHtmlEntities(it.messageContents?.body),
                    isRead = it.isRead,

                )
            }
        )
    }

    /**
     * The stored messageId comes back as the model id. userId and the entity's own id are not
     * copied into the model, and rows keep the newest-first order given by the DAO.
     */
    override fun getAllByUserId(userId: Long): List<UserNotificationModel> {
        return userMessagesDao.getMessagesForUser(userId).map {
            UserNotificationModel(
                id = it.messageId,
                creationTime = it.t,
                messageContents = MessageContents(it.body),
                h = it.h,
                s = it.s,
                isRead = it.isRead,

            )
        }
    }
}
