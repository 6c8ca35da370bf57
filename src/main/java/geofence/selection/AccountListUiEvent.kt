/*
 * Events the geofence selection screen sends to its view model: text edits, a search action,
 * loading, and selecting or clearing single items or every shown item.
 */
package geofence.selection

import geofence.selection.GeoFenceSelectionUiState.GeoFenceListItem

sealed interface AccountListUiEvent {
  data class EnterSearchText(val searchText: String) : AccountListUiEvent

  object Search : AccountListUiEvent

  object Load : AccountListUiEvent

  object SelectAll : AccountListUiEvent

  data class SelectGeoFence(val geoFence: GeoFenceListItem) : AccountListUiEvent

  object DeselectAll : AccountListUiEvent

  data class UnselectGeoFence(val geoFence: GeoFenceListItem) : AccountListUiEvent
}
