/*
 * Removes a geofence group and updates session visibility for its zones, returning Unit as a
 * Right. configureUnlink must run first, since every field is read with !!. The hidden zones are
 * exactly the list passed to configureUnlink, not zones looked up from the group.
 */
package app.geofence.commands

import app.gateway.AppSession
import app.gateway.GeoFenceRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.failure.Failure
import app.usecase.UseCase

@Suppress("UNCHECKED_CAST")
class UnlinkGeoFenceZonesTask constructor(
    private val sessionRepository: AppSession,
    private val geoFenceRepository: GeoFenceRepository
) : UseCase<Unit>() {

    private var resourceId: Long? = null
    private var zoneId: Long? = null
    private var zonesId: List<Long>? = null

    /**
     * Deletes the group given by zoneId under resourceId, then hides its zones in the session, as
     * the single unlink does.
     */
    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        geoFenceRepository.deleteGeoFencesGroup(
            resourceId!!, zoneId!!
        )
        // This runs only if the deletion returned normally. An exception there skips the
        // visibility change.
        sessionRepository.changeGeoFencesVisibility(resourceId!!, zonesId!!, false, enable = true)
        return EitherFactory.toRight(Unit)
    }

    fun configureUnlink(resourceId: Long, zoneId: Long, zonesId: List<Long>):
            UnlinkGeoFenceZonesTask {
        this.resourceId = resourceId
        this.zoneId = zoneId
        this.zonesId = zonesId
        return this
    }
}
