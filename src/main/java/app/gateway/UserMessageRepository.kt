/*
 * Posts a user message with a code, id and body, and lists messages by a flag, a kind and a text.
 */
package app.gateway

import com.jalberix.wialon.domain.entities.UserMessage

interface UserMessageRepository {
    fun postUserMessage(code: Int, id: Long, body: String)
    fun getUserMessages(param: Boolean, kind: Long, message: String): List<UserMessage>
}
