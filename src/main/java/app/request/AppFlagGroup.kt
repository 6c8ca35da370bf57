/*
 * Single-bit flags, 0x100 to 0x800, for app-related request groups.
 */
package app.request

enum class AppFlagGroup(val flag: Long) {
    FLAGS(0x00000100L),
    NOTIFICATIONS(0x00000200L),
    CONNECTIVITY_SETTINGS(0x00000400L),
    MOBILE_APPS(0x00000800L)
}
