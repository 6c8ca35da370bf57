/*
 * Immutable screen state for picking geofences and geofence groups, which share one list and one
 * selection set; a null all-selected flag marks a partial selection.
 */
package geofence.selection

import app.geofence.ui.GeoFenceType

data class GeoFenceSelectionUiState(
  val searchText: String = "",
  val loading: Boolean = false,
  val shownGeoFences: List<GeoFenceListItem> = emptyList(),
  val areAllGeoFencesSelected: Boolean? = false,
  val selectedGeoFences: Set<GeoFenceListItem> = emptySet()
) {

  /**
   * Items are compared by data-class equality, so a geofence and a group never count as the same
   * set member even with equal ids.
   */
  sealed interface GeoFenceListItem {

    val id: Long

    val resourceId: Long

    val name: String
  }

  data class GeoFenceUiModel(
    override val id: Long,
    override val resourceId: Long,
    override val name: String,
    val type: GeoFenceType,
    val imageUrl: String?
  ) : GeoFenceListItem

  data class GeoFenceGroupUiModel(
    override val id: Long,
    override val resourceId: Long,
    override val name: String,
    val geoFenceCount: Int
  ) : GeoFenceListItem
}
