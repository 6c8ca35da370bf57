package app.userMessage

import com.jalberix.wialon.domain.entities.UserMessage

/**
 * What the user message screens send to UserMessageViewModel.
 */
sealed interface UserMessageUiEvent {
    /** The list opened: messages are loaded and kept up to date. */
    data object Load : UserMessageUiEvent
    /** A message was opened: it is shown in the details and marked as read. */
    data class ShowMessage(val userMessage: UserMessage) : UserMessageUiEvent
    /** The list closed: no more updates are listened to. */
    data object UnsubscribeAll : UserMessageUiEvent
}
