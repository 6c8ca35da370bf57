/*
 * Single-bit property flags, 0x01 to 0x80, meant to be ORed together. ALL_FIELDS sets the low
 * sixteen bits, so it covers every other entry.
 */
package app.request

enum class PropertyGroup(val flag: Long) {
    BASE(0x00000001L),
    CUSTOM_PROPERTIES(0x00000002L),
    BILLING_PROPERTIES(0x00000004L),
    CUSTOM_FIELDS(0x00000008L),
    IMAGE(0x00000010L),
    MESSAGES(0x00000020L),
    GUID(0x00000040L),
    ADMIN_FIELDS(0x00000080L),
    ALL_FIELDS(0x0000FFFFL)
}
