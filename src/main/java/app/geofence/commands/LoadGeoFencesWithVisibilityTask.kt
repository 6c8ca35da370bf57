package app.geofence.commands

import app.gateway.AppSession
import gateway.GeoFenceRepository
import usecase.Either
import app.usecase.EitherFactory
import usecase.Failure
import app.usecase.UseCase
import usecase.sortByName
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity

@Suppress("UNCHECKED_CAST")
class LoadGeoFencesWithVisibilityTask constructor(
    private val geoFenceRepository: GeoFenceRepository,
    private val sessionRepository: AppSession
) : UseCase() {

    override suspend fun invokeUseCase(): Either<Failure, List<GeoFenceDomainEntity>> {
        val geoFences = geoFenceRepository.getAllGeoFences()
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
