/*
 * Carries a unit id plus a list of drivers, each with its own assign flag.
 */
package app.driver2

data class DriverAssignmentData(
    val unitId: Long,
    val drivers: List<DriverData>,
) {
    data class DriverData(
        val id: Long,
        val name: String,
        val resourceId: Long,
        val assign: Boolean,
    )
}
