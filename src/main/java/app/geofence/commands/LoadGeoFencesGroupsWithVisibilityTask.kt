package app.geofence.commands

import app.gateway.AppSession
import app.gateway.GeoFenceRepository
import app.usecase.Either
import app.usecase.EitherFactory
import app.failure.Failure
import app.usecase.UseCase
import app.usecase.sortByName
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup

@Suppress("UNCHECKED_CAST")
class LoadGeoFencesGroupsWithVisibilityTask constructor(
    private val geoFenceRepository: GeoFenceRepository,
    private val sessionRepository: AppSession
) : UseCase<List<GeoFencesGroup>>() {

    override suspend fun invokeUseCase(): Either<Failure, List<GeoFencesGroup>> {
        val geoFencesGroups = geoFenceRepository.getGeoFencesGroups()
        // Sorted first, so each group's geoFences list fills in name order.
        val geoFences = geoFenceRepository.getGeoFences().sortByName()
        val visibleGeoFences = sessionRepository.getVisibleGeoFencesInGroups()
        // A geofence is visible if its id is listed under its resource in the visible-geofences
        // map; a missing resource means hidden.
        geoFences.forEach {
            val visibleIds = visibleGeoFences[it.resourceId]
            it.isVisible = visibleIds?.contains(it.id) ?: false
        }
        // Attach each group's geofences; a group is visible if any of its geofences is
        geoFencesGroups.forEach { group ->
            group.geoFencesIds?.let {
                // A match needs both the id, converted with toLong, and the group's resource id.
                it.forEach { id ->
                    geoFences.firstOrNull { geoFence ->
                        geoFence.id == id.toLong() &&
                                geoFence.resourceId == group.resourceId
                    }?.let {
                        // Appends to whatever the group already holds.
                        group.geoFences.add(it)
                        if (it.isVisible == true) {
                            // Only ever set true here; a group with no visible geofence keeps its
                            // prior flag.
                            group.isVisible = true
                        }
                    }
                }
            }
        }
        return EitherFactory.toRight(geoFencesGroups.sortByName())
    }
}
