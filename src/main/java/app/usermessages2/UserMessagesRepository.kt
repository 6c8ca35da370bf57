/*
 * Serves user messages from the local store and marks them read locally, publishing
 * CMS_MESSAGES_UPDATED after each mark so listeners can reload.
 */
package app.usermessages2

import app.event.EventPublisher
import app.event.EventType
import app.gateway.UserMessageRepository
import com.jalberix.wialon.data.repository.BaseRepository
import com.jalberix.wialon.domain.entities.UserMessage

class UserMessagesRepository(
    private val userMessagesLocal: UserMessagesLocal,
    private val eventObservable: EventPublisher
) : BaseRepository(), UserMessageRepository {

    override fun postUserMessage(messageId: Int, userId: Long, sid: String) {
        userMessagesLocal.setRead(messageId, userId)
        // Published only after setRead returns, so listeners are notified after the mark is
        // written.
        eventObservable.publish(EventType.CMS_MESSAGES_UPDATED)
    }

    override fun getUserMessages(
        isForceUpdate: Boolean,
        userId: Long,
        sid: String
    ): List<UserMessage> {
        // An empty store gives an empty list; each model maps to one UserMessage, in store order.
        val cachedData = userMessagesLocal.getAllByUserId(userId)
        // The body is null whenever messageContents is null.
        return cachedData.map { messageData ->
            UserMessage(
                messageData.h,
                messageData.messageContents?.body,
                messageData.id,
                messageData.creationTime,
                messageData.isRead
            )
        }
    }
}
