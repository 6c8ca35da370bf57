/*
 * Converts domain geofence groups into GeoFencesGroupModel objects for the list UI, one model per
 * group in the same order.
 */
package app.geofence.group

import app.model.GeoFenceMapper
import app.usecase.sortByName
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup

fun List<GeoFencesGroup>.mapToModels(): List<GeoFencesGroupModel> {
    return map { it.toModel() }
}

fun GeoFencesGroup.toModel(): GeoFencesGroupModel {
    // Null geoFencesIds become an empty list and null isVisible becomes false; child geofences are
    // mapped to items and sorted by name.
    return GeoFencesGroupModel(
        id = geoFencesGroupId,
        resourceId = resourceId,
        name = name,
        description = description,
        geoFencesIds = geoFencesIds?.toList() ?: mutableListOf(),
        isVisible = isVisible ?: false,
        child = GeoFenceMapper.mapToGroupItems(geoFences).sortByName().toList()
    )
}
