/*
 * Saves a geofence's details through the repository and wraps the returned entity as a Right.
 * setGeoFence must be called first, or the !! read throws.
 */
package app.geofence.commands

import app.gateway.GeoFenceRepository
import app.failure.Failure
import app.usecase.Either
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import app.usecase.toRight
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails

class SaveGeoFenceCommand(private val repository: GeoFenceRepository) : UseCase<GeoFenceDomainEntity>() {
    private var geoFence: GeoFenceDetails? = null

    override suspend fun invokeUseCase(): Either<Failure, GeoFenceDomainEntity> =
        repository.saveGeoFence(geoFence!!).toRight()

    /**
     * apply returns this command, so setting the geofence and invoking can be chained.
     */
    fun setGeoFence(geoFence: GeoFenceDetails) = apply {
        this.geoFence = geoFence
    }
}
