/*
 * Fetches every geofence from the repository with no arguments and returns the list unchanged as a
 * Right. It keeps no state, so one instance can be run repeatedly.
 */
package app.geofence.commands

import app.gateway.GeoFenceRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.failure.Failure
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity

@Suppress("UNCHECKED_CAST")
class GetAllGeoFencesTask constructor(
    private val geoFenceRepository: GeoFenceRepository
) : UseCase<List<GeoFenceDomainEntity>>() {

    override suspend fun invokeUseCase(): Either<Failure, List<GeoFenceDomainEntity>> =
        EitherFactory.toRight(geoFenceRepository.getGeoFences())
}
