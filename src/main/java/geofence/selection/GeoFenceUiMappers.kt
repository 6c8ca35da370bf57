/*
 * Converts domain geofences and groups into the selection screen's list items.
 */
package geofence.selection

import app.geofence.ui.GeoFenceType
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup
import geofence.selection.GeoFenceSelectionUiState.GeoFenceGroupUiModel
import geofence.selection.GeoFenceSelectionUiState.GeoFenceUiModel

fun GeoFenceDomainEntity.toGeoFenceUiModel(): GeoFenceUiModel {
  return GeoFenceUiModel(
    id = id,
    resourceId = resourceId,
    name = name,
    type = when (type) {
      // Codes 1, 2 and 3 become line, polygon and circle; any other code also falls back to
      // polygon.
      1 -> GeoFenceType.LINE
      2 -> GeoFenceType.POLYGON
      3 -> GeoFenceType.CIRCLE
      else -> GeoFenceType.POLYGON
    },
    imageUrl = icon
  )
}

fun GeoFencesGroup.toGeoFenceGroupUiModel(): GeoFenceGroupUiModel {
    // The group id comes from geoFencesGroupId, and a missing id list counts as zero geofences.
    return GeoFenceGroupUiModel(
        id = geoFencesGroupId,
        name = name,
        resourceId = resourceId,
        geoFenceCount = geoFencesIds?.size ?: 0
    )
}
