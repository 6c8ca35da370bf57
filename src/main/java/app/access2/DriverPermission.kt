/*
 * Gives the driver create, edit and delete permission its Long bit mask.
 */
package app.access2

enum class DriverPermission(val mask: Long) {
    CREATE_EDIT_DELETE_DRIVERS(0x80000000L)
}
