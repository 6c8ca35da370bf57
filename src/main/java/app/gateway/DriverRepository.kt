/*
 * Lists drivers and records a driver assignment; the assignment call returns nothing.
 */
package app.gateway

import com.jalberix.wialon.domain.entities.Driver
import com.jalberix.wialon.domain.entities.DriverAssignment

interface DriverRepository {
    fun getDrivers(): List<Driver>
    fun assignDriver(assignment: DriverAssignment)
}
