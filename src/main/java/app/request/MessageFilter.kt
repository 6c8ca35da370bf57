/*
 * Message filter flags. ALL_MESSAGES is zero, and EVENTS and NOTIFICATIONS each combine two bits.
 */
package app.request

enum class MessageFilter(val flag: Long) {
    ALL_MESSAGES(0x00000000L),
    SMS(0x00000100L),
    COMMANDS(0x00000200L),
    EVENTS(0x00000600L),
    NOTIFICATIONS(0x00000300L)
}
