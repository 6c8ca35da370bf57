/*
 * Loads every geofence, marks each one visible or hidden from the session's map of visible ids,
 * and returns them sorted by name as a Right. The flag is written onto the loaded entities
 * themselves before sorting.
 */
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
        // Visibility here comes from the visible-geofences map, keyed by resource id, then geofence
        // id.
        val visibleGeoFences = sessionRepository.getVisibleGeoFencesByParent()
        geoFences.forEach {
            val visibleIds = visibleGeoFences[it.resourceId]
            // Example: with the map {7: [42]}, geofence 42 of resource 7 becomes true, while
            // geofence 43 of resource 7 and any geofence of resource 8 become false.
            it.isVisible = visibleIds?.contains(it.id) ?: false
        }
        return EitherFactory.toRight(geoFences.sortByName())
    }
}
