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
    private var geoFenceId: Long? = null
    private var unitId: Long? = null
    private var description: String? = null

    override suspend fun invokeUseCase(): Either<Failure, GeoFencesGroup> {
        // A missing group throws NullPointerException here rather than returning a Left.
        val group = geoFenceRepository.getGeoFencesGroup(geoFenceId!!, unitId!!)!!

        // Only the description is replaced; the rest of the group is saved as read.
        group.description = description!!
        return repository.updateGeoFencesGroup(group).toRight()
    }

    fun setArguments(geoFenceId: Long, unitId: Long, description: String) = apply {
        this.geoFenceId = geoFenceId
        this.unitId = unitId
        this.description = description
    }
}
