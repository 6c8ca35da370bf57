package app.geofence.commands

import gateway.GeoFenceRepository
import usecase.Either
import app.usecase.EitherFactory
import usecase.Failure
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity

@Suppress("UNCHECKED_CAST")
class GetAllGeoFencesTask constructor(
    private val geoFenceRepository: GeoFenceRepository
) : UseCase() {

    /**
     * Returns the repository list unsorted, with visibility flags left as they come.
     */
    override suspend fun invokeUseCase(): Either<Failure, List<GeoFenceDomainEntity>> =
        EitherFactory.toRight(geoFenceRepository.getAllGeoFences())
}
