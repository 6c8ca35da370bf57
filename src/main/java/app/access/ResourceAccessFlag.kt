/*
 * Single-bit permission values for resources, each a distinct power of two from 2^20 upward, so
 * they can be OR-ed into one Long access level and tested with AND.
 */
package app.access

/**
 * Enum class representing resource access masks.
 */
enum class ResourceAccessFlag(val bit: Long) {
    EDIT_DEVICE(1048576L),

    EDIT_SENSORS(2097152L),

    EDIT_COUNTERS(4194304L),

    DELETE_MESSAGES(8388608L),

    EXECUTE_COMMANDS(16777216L),

    REGISTER_EVENTS(33554432L),

    VIEW_CONNECTIVITY_SETTINGS(67108864L),

    EDIT_ROUTES(134217728L),

    VIEW_SERVICE_INTERVALS(268435456L),

    EDIT_SERVICE_INTERVALS(536870912L),

    IMPORT_MESSAGES(1073741824L),

    EXPORT_MESSAGES(2147483648L),

    /**
     * Bits 32 and 33 have no flag here; this value is 2^34.
     */
    VIEW_CMD(17179869184L),

    EDIT_CMD(34359738368L),

    VIEW_EVENTS(68719476736L),

    EDIT_EVENTS(137438953472L),

    EDIT_REPORT_SETTINGS(274877906944L),

    MONITOR_STATE(549755813888L),

    VIEW_VIDEO(8796093022208L),

    MANAGE_VIDEO(17592186044416L);
}
