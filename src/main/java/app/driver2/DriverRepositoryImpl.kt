/*
 * Implements DriverRepository on top of the session settings and a DriverRemote. assignDriver maps
 * the assignment to its data form and sends it with the session's time zone id, while getDrivers
 * only reads the drivers stored in the session.
 */
package app.driver2

import app.gateway.DriverRepository
import app.monitoring.AppSettings
import com.jalberix.wialon.data.model.toDomainModels
import com.jalberix.wialon.data.repository.BaseRepository
import com.jalberix.wialon.domain.entities.Driver
import com.jalberix.wialon.domain.entities.DriverAssignment

class DriverRepositoryImpl(
    private val sessionLocal: AppSettings,
    private val driverRemote: DriverRemote,
) : BaseRepository(),
    DriverRepository {

    override fun assignDriver(driverAssignment: DriverAssignment) {
        // The send runs inside BaseRepository's withTry wrapper rather than calling the remote
        // directly.
        withTry { sendAssignment(driverAssignment) }
    }

    /**
     * Empty when the session has no stored drivers.
     */
    override fun getDrivers(): List<Driver> =
        sessionLocal.drivers?.toDomainModels().orEmpty()

    /**
     * timeZoneId is read from the settings on every send, so a changed zone applies to the next
     * assignment.
     */
    private fun sendAssignment(assignment: DriverAssignment) =
        driverRemote.saveAssignment(assignment.toData(), sessionLocal.timeZoneId)
}
