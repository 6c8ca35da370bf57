/*
 * One user message record with its read flag; id is set apart from the constructor and starts at
 * zero.
 */
package com.jalberix.wialon.local.usermessages

data class UserMessagesEntity(
    var userId: Long?,
    var messageId: Int?,
    var t: Long?,
    var h: String?,
    var s: String?,
    var body: String?,
    var isRead: Boolean
) {
    var id: Long = 0
}
