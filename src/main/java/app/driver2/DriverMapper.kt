/*
 * Converts a domain DriverAssignment into DriverAssignmentData by copying the unit id and each
 * driver's fields one to one, keeping the list order.
 */
package app.driver2

import com.jalberix.wialon.domain.entities.DriverAssignment

fun DriverAssignment.toData() = convertAssignment(this)

private fun convertAssignment(assignment: DriverAssignment) = DriverAssignmentData(
    unitId = assignment.unitId,
    drivers = assignment.drivers.map {
        DriverAssignmentData.DriverData(
            id = it.id,
            name = it.name,
            resourceId = it.resourceId,
            assign = it.assign,
        )
    },
)
