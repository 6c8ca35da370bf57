/*
 * Converts geofence details between the database entity and the repository data class field by
 * field. The entity's id is not carried across in either direction.
 */
package app.geofence3

import com.jalberix.wialon.data.repository.gis.GeoFenceDetailsData
import com.jalberix.wialon.local.database.geofences.GeoFenceDetailsEntity

internal fun GeoFenceDetailsEntity.toGeoFenceDetailsData() = GeoFenceDetailsData(
    resourceId = resourceId,
    geoFenceId = geofenceId,
    name = name,
    color = color,
    area = area,
    minVisibleZoom = minVisibleZoom,
    maxVisibleZoom = maxVisibleZoom,
    perimeter = perimeter
)

/**
 * A null name becomes an empty string, because the entity's name is non-null.
 */
internal fun GeoFenceDetailsData.toGeoFenceDetailsEntity() = GeoFenceDetailsEntity(
    resourceId = resourceId,
    geofenceId = geoFenceId,
    name = name.orEmpty(),
    color = color,
    area = area,
    minVisibleZoom = minVisibleZoom,
    maxVisibleZoom = maxVisibleZoom,
    perimeter = perimeter
)

/**
 * Maps each element in iteration order, so an empty collection gives an empty list.
 */
internal fun Collection<GeoFenceDetailsData>.toGeoFenceDetailsEntities() =
    map { it.toGeoFenceDetailsEntity() }
