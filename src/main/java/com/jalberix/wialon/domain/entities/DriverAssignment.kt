/*
 * Lists the drivers for one unit id, each flagged with assign; this nested Driver is not the
 * entity Driver.
 */
package com.jalberix.wialon.domain.entities

data class DriverAssignment(
    val unitId: Long,
    val drivers: List<Driver>
){
    data class Driver(
        val id: Long,
        val resourceId: Long,
        val name: String,
        val assign: Boolean
    )
}
