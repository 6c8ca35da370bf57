/*
 * Changes a geofence's description by loading its details, overwriting only the description and
 * saving the whole object back. The other loaded fields therefore go to saveGeoFence unchanged.
 */
package app.geofence.commands

import app.gateway.GeoFenceRepository
import app.failure.Failure
import app.usecase.Either
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import app.usecase.toRight

class UpdateGeoFenceDescriptionCommand(
    private val repository: GeoFenceRepository,
    private val geoFenceRepository: GeoFenceRepository
) : UseCase<GeoFenceDomainEntity>() {
    private var resourceId: Long? = null
    private var geoFenceId: Long? = null
    private var description: String? = null

    override suspend fun invokeUseCase(): Either<Failure, GeoFenceDomainEntity> {
        // Loads with the third flag set to true. All three arguments come from setArguments, and a
        // missing one throws at the !! read.
        val geoFence = geoFenceRepository.getGeoFenceDetails(resourceId!!, geoFenceId!!, true)
        geoFence.description = description!!
        return repository.saveGeoFence(geoFence).toRight()
    }

    fun setArguments(resourceId: Long, geoFenceId: Long, description: String) = apply {
        this.resourceId = resourceId
        this.geoFenceId = geoFenceId
        this.description = description
    }
}
