/*
 * Sends a geofence group to the repository's update call and returns the updated group as a Right.
 */
package app.geofence.commands

import app.gateway.GeoFenceRepository
import app.failure.Failure
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toRight
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup

class SaveGeoFencesGroupCommand(private val repository: GeoFenceRepository) : UseCase<GeoFencesGroup>() {
    private var group: GeoFencesGroup? = null

    override suspend fun invokeUseCase(): Either<Failure, GeoFencesGroup> {
        return repository.updateGeoFencesGroup(group!!).toRight()
    }

    /**
     * This must run before invokeUseCase, since the group is read with !!. apply returns the
     * command for chaining.
     */
    fun setGroup(geoFencesGroup: GeoFencesGroup) = apply { this.group = geoFencesGroup }
}
