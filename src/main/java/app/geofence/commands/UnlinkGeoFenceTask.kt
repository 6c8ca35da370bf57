/*
 * Unlinks one zone from a resource through the repository, then marks that zone hidden in the
 * session with enable set to true, and returns Unit as a Right. configureUnlink must run first,
 * since both ids are read with !!. If the repository call throws, session visibility is left
 * unchanged.
 */
package app.geofence.commands

import app.gateway.AppSession
import app.gateway.GeoFenceRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.failure.Failure
import app.usecase.UseCase

@Suppress("UNCHECKED_CAST")
class UnlinkGeoFenceTask constructor(
    private val sessionRepository: AppSession,
    private val geoFenceRepository: GeoFenceRepository
) : UseCase<Unit>() {

    private var resourceId: Long? = null
    private var zoneId: Long? = null

    override suspend fun invokeUseCase(): Either<Failure, Unit> {
        geoFenceRepository.unlinkGeoFence(
            resourceId!!, zoneId!!
        )
        sessionRepository.changeGeoFencesVisibility(
            resourceId!!, listOf(zoneId!!), false, enable = true
        )
        return EitherFactory.toRight(Unit)
    }

    fun configureUnlink(resourceId: Long, zoneId: Long): UnlinkGeoFenceTask {
        this.resourceId = resourceId
        this.zoneId = zoneId
        return this
    }
}
