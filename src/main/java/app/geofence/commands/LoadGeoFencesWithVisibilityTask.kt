package app.geofence.commands

import app.gateway.AppSession
import app.gateway.GeoFenceRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.failure.Failure
import app.usecase.UseCase
import app.usecase.sortByName
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity

@Suppress("UNCHECKED_CAST")
class LoadGeoFencesWithVisibilityTask constructor(
    private val geoFenceRepository: GeoFenceRepository,
    private val sessionRepository: AppSession
) : UseCase<List<GeoFenceDomainEntity>>() {

    override suspend fun invokeUseCase(): Either<Failure, List<GeoFenceDomainEntity>> {
        val geoFences = geoFenceRepository.getGeoFences()
        // Visibility here comes from the expanded-groups map, keyed by resource id, then geofence
        // id.
        val expandedGroups = sessionRepository.getExpandedGroups()
        geoFences.forEach {
            val expandedResIds = expandedGroups[it.resourceId]
            // A resource absent from the map leaves all its geofences hidden.
            it.isVisible = expandedResIds?.contains(it.id) ?: false
        }
        return EitherFactory.toRight(geoFences.sortByName())
    }
}
