/*
 * Copies geofence fields one-to-one between the database entity and the repository data class. The
 * list helpers map each element in iteration order. The entity's id is not copied in either
 * direction.
 */
package app.geofence3

import com.jalberix.wialon.data.repository.geofence.GeoFenceData
import com.jalberix.wialon.local.database.geofences.GeoFenceEntity

/**
 * Only the id field's spelling differs: the entity's geofenceId fills geoFenceId.
 */
internal fun GeoFenceEntity.toGeoFenceData() = GeoFenceData(
    geoFenceId = geofenceId,
    resourceId = resourceId,
    name = name,
    icon = icon,
    description = description,
    type = type,
    minX = minX,
    minY = minY,
    maxX = maxX,
    maxY = maxY,
    centerX = centerX,
    centerY = centerY,
    hasDetails = hasDetails
)

internal fun Collection<GeoFenceEntity>.toGeoFenceDataList() = map { it.toGeoFenceData() }

/**
 * Nullable bounds, center and type pass through unchanged, so nulls stay null when the entity is
 * stored.
 */
internal fun GeoFenceData.toGeoFenceEntity() = GeoFenceEntity(
    geofenceId = geoFenceId,
    resourceId = resourceId,
    name = name,
    icon = icon,
    description = description,
    type = type,
    minX = minX,
    minY = minY,
    maxX = maxX,
    maxY = maxY,
    centerX = centerX,
    centerY = centerY,
    hasDetails = hasDetails
)

internal fun Collection<GeoFenceData>.toGeoFenceEntityList() = map { it.toGeoFenceEntity() }
