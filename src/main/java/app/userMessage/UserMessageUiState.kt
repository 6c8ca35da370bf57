/*
 * Holds the message screen's state. By default it is not loading, has an empty list and has no
 * server time or message to read.
 */
package app.userMessage

import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.UserMessage

data class UserMessageUiState(
    val loading: Boolean = false,
    val userMessages: List<UserMessage> = emptyList(),
    val serverTime: ServerTime? = null,
    val userMessageToRead: UserMessage? = null
)
