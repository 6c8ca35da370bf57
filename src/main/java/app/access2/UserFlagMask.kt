/*
 * Distinct single-bit Int masks for user flags, so they can be combined without overlapping.
 */
package app.access2

enum class UserFlagMask(val mask: Int) {
    BLOCK_BY_BALANCE_MASK(0x01),
    FORBID_TO_LOGIN_MASK(0x02),
    SHOW_MIN_DAYS_ALERT_MASK(0x20);
}
