package app.geofence.commands

import gateway.GeoFenceRepository
import usecase.Either
import app.usecase.EitherFactory
import usecase.Failure
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup

@Suppress("UNCHECKED_CAST")
class GetAllGeoFencesGroupsTask constructor(
    private val geoFenceRepository: GeoFenceRepository
) : UseCase() {

    /**
     * Unlike the load task, this attaches no geofences and sets no visibility.
     */
    override suspend fun invokeUseCase(): Either<Failure, List<GeoFencesGroup>> =
        EitherFactory.toRight(geoFenceRepository.getAllGeoFencesGroups())
}
