/*
 * Changes a geofence group's description by loading the group, overwriting its description and
 * passing it to the repository's update call. The call's result is returned as a Right.
 */
package app.geofence.commands

import app.gateway.GeoFenceRepository
import app.failure.Failure
import app.usecase.Either
import app.usecase.UseCase
import app.usecase.toRight
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup

class UpdateGeoFencesGroupDescriptionCommand(
    private val repository: GeoFenceRepository,
    private val geoFenceRepository: GeoFenceRepository
) : UseCase<GeoFencesGroup>() {
    private var resourceId: Long? = null
    private var groupId: Long? = null
    private var description: String? = null

    override suspend fun invokeUseCase(): Either<Failure, GeoFencesGroup> {
        // The lookup may return null. The trailing !! turns a missing group into a
        // NullPointerException here rather than a returned Left.
        val group = geoFenceRepository.getGeoFencesGroup(resourceId!!, groupId!!)!!

        group.description = description!!
        return repository.updateGeoFencesGroup(group).toRight()
    }

    fun setArguments(resourceId: Long, groupId: Long, description: String) = apply {
        this.resourceId = resourceId
        this.groupId = groupId
        this.description = description
    }
}
