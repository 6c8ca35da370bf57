/*
 * Sends a stored geofence to the repository's update call and returns the repository's result as a
 * Right. configureGeoFence must run first, because geoFence is lateinit and reading it earlier
 * throws UninitializedPropertyAccessException.
 */
package app.geofence.commands

import app.gateway.GeoFenceRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.failure.Failure
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity

@Suppress("UNCHECKED_CAST")
class UpdateGeoFenceTask constructor(
    private val geoFenceRepository: GeoFenceRepository
) : UseCase<GeoFenceDomainEntity>() {

    private lateinit var geoFence: GeoFenceDetails

    override suspend fun invokeUseCase(): Either<Failure, GeoFenceDomainEntity> =
        EitherFactory.toRight(geoFenceRepository.updateGeoFence(geoFence))

    fun configureGeoFence(geoFence: GeoFenceDetails): UpdateGeoFenceTask {
        this.geoFence = geoFence
        return this
    }
}
