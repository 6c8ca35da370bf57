/*
 * Converts geofence groups between the database entity and the repository data class, including
 * each group's list of member geofence ids. The entity's id is not carried across.
 */
package app.geofence3

import com.jalberix.wialon.data.repository.geofence.GeoFencesGroupData
import com.jalberix.wialon.local.database.geofences.GeoFencesGroupEntity

/**
 * toMutableList builds a new list, so later changes to the data object's list do not affect the
 * entity.
 */
internal fun GeoFencesGroupEntity.toGeoFencesGroupData() = GeoFencesGroupData(
    geoFencesGroupId = geoFencesGroupId,
    resourceId = resourceId,
    name = name,
    description = description,
    geoFences = geoFences.toMutableList()
)

internal fun Collection<GeoFencesGroupEntity>.toGeoFencesGroupDataList() =
    map { it.toGeoFencesGroupData() }

/**
 * A null geoFences list becomes an empty list, because the entity holds a non-null List<Long>.
 */
internal fun GeoFencesGroupData.toGeoFencesGroupEntity() = GeoFencesGroupEntity(
    geoFencesGroupId = geoFencesGroupId,
    resourceId = resourceId,
    name = name,
    description = description,
    geoFences = geoFences.orEmpty()
)

internal fun Collection<GeoFencesGroupData>.toGeoFencesGroupEntityList() =
    map { it.toGeoFencesGroupEntity() }
