package com.jalberix.wialon.domain.entities

/**
 * Message sent to the user. Any value may be absent; a message without messageId can't be
 * marked as read.
 */
data class UserMessage(
    val head: String?,
    val body: String?,
    val messageId: Int?,
    val time: Long?,
    val isRead: Boolean?
)
