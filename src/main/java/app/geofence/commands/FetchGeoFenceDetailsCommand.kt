/*
 * Loads one geofence's details, then sets on them a measure from the session and the geofence
 * group list before returning them as a Right. Arguments come only through setArguments, which
 * must run before invokeUseCase, because each id is read with !! and a missing one throws.
 */
package app.geofence.commands

import app.gateway.AppSession
import app.gateway.GeoFenceRepository
import app.failure.Failure
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toRight
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails

class FetchGeoFenceDetailsCommand(
    private val geoFenceRepository: GeoFenceRepository,
    private val sessionRepository: AppSession
) : UseCase<GeoFenceDetails>() {
    /**
     * These ids stay null until setArguments runs, whereas includeMeasure defaults to false, so
     * false is passed to getGeoFenceDetails whenever the caller omits it.
     */
    private var geoFenceId: Long? = null
    private var unitId: Long? = null
    private var includeMeasure: Boolean = false

    override suspend fun invokeUseCase(): Either<Failure, GeoFenceDetails> {
        val measure = sessionRepository.getUnitIndex(geoFenceId!!)
        val groupsForThisGeofence = geoFenceRepository.getGeoFencesGroups()
        val geoFenceDetails = geoFenceRepository.getGeoFenceDetails(geoFenceId!!, unitId!!, includeMeasure)

        geoFenceDetails.measure = measure
        geoFenceDetails.groupsForThisGeofence = groupsForThisGeofence

        return geoFenceDetails.toRight()
    }

    fun setArguments(geoFenceId: Long, unitId: Long, includeMeasure: Boolean = false): FetchGeoFenceDetailsCommand {
        this.geoFenceId = geoFenceId
        this.unitId = unitId
        this.includeMeasure = includeMeasure
        return this
    }
}
