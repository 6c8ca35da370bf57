/*
 * Fetches every geofence group from the repository with no arguments and returns the list
 * unchanged as a Right. It keeps no state, so one instance can be run repeatedly.
 */
package app.geofence.commands

import app.gateway.GeoFenceRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.failure.Failure
import app.usecase.UseCase
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup

@Suppress("UNCHECKED_CAST")
class GetAllGeoFencesGroupsTask constructor(
    private val geoFenceRepository: GeoFenceRepository
) : UseCase<List<GeoFencesGroup>>() {

    override suspend fun invokeUseCase(): Either<Failure, List<GeoFencesGroup>> =
        EitherFactory.toRight(geoFenceRepository.getGeoFencesGroups())
}
