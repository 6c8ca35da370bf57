/*
 * Single-bit permission values for units, powers of two from 2^0 to 2^13, so they sit in the low
 * bits and never overlap the resource flags starting at 2^20.
 */
package app.access

/**
 * Enum class representing unit access masks.
 */
enum class UnitAccessFlag(val bit: Long) {
    VIEW_BASIC_PROPS(1L),

    VIEW_DETAILED_PROPS(2L),

    SET_ACL(4L),

    DELETE_ITEM(8L),

    EDIT_NAME(16L),

    VIEW_CUSTOM_FIELDS(32L),

    EDIT_CUSTOM_FIELDS(64L),

    EDIT_OTHER(128L),

    EDIT_IMAGE(256L),

    EXEC_REPORTS(512L),

    EDIT_SUB_ITEMS(1024L),

    MANAGE_LOG(2048L),

    VIEW_ADMIN_FIELDS(4096L),

    EDIT_ADMIN_FIELDS(8192L);
}
