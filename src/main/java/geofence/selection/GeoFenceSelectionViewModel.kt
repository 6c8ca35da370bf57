/*
 * Drives a screen where the user picks geofences and geofence groups, optionally preselected from
 * a notification template. A Load event fetches geofences, then groups, maps both into list items
 * and stores one sorted list in geoFenceItems; the public state holds a filtered view of it plus
 * the selection set. Search text filters that stored list, and each select or deselect event
 * rebuilds the selection and its tri-state all-selected flag. setNotificationTemplate must come
 * before Load for preselection to take effect.
 */
package geofence.selection

import androidx.lifecycle.ViewModel
import app.failure.Failure
import app.geofence.commands.GetAllGeoFencesGroupsTask
import app.geofence.commands.GetAllGeoFencesTask
import app.list.bucketLabel
import app.notification.geofence.parseGeoFenceControlParameters
import app.notifications3.NotificationTemplate2
import app.usecase.Either
import app.usecase2.PostAnalyticsEvent
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup
import geofence.selection.GeoFenceSelectionUiState.GeoFenceGroupUiModel
import geofence.selection.GeoFenceSelectionUiState.GeoFenceListItem
import geofence.selection.GeoFenceSelectionUiState.GeoFenceUiModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class GeoFenceSelectionViewModel(
  private val getGeoFences: GetAllGeoFencesTask,
  private val getGeoFencesGroups: GetAllGeoFencesGroupsTask,
  private val analyticsPostEvent: PostAnalyticsEvent
) : ViewModel() {

  /**
   * Single source for the screen; every handler replaces it with a copy rather than mutating it.
   */
  private val state = MutableStateFlow(GeoFenceSelectionUiState())
  val uiState = state.asStateFlow()

  /**
   * Read only when a load finishes, so setting it afterwards has no effect until the next Load.
   */
  private var notificationTemplate: NotificationTemplate2? = null

  /**
   * Full sorted list from the last load; search filters from it and computeAllSelected counts
   * against it.
   */
  private val geoFenceItems = MutableStateFlow<List<GeoFenceListItem>>(emptyList())

  fun setNotificationTemplate(notificationTemplate: NotificationTemplate2) {
    this.notificationTemplate = notificationTemplate
  }

  /**
   * Each event maps to one handler; Search only posts analytics, since filtering already happens
   * as text is entered.
   */
  fun onUiEvent(uiEvent: AccountListUiEvent) {
    when (uiEvent) {
      is AccountListUiEvent.EnterSearchText -> onSearchTextChanged(uiEvent.searchText)
      is AccountListUiEvent.SelectGeoFence -> onSelectGeoFence(uiEvent.geoFence)
      is AccountListUiEvent.UnselectGeoFence -> onUnselectGeoFence(uiEvent.geoFence)
      AccountListUiEvent.Load -> loadGeoFences()
      AccountListUiEvent.SelectAll -> onSelectAll()
      AccountListUiEvent.DeselectAll -> onDeselectAll()
      AccountListUiEvent.Search -> logSearchAnalytics()
    }
  }

  /**
   * Returns everything to a fresh start, template included, so a reused view model shows no
   * leftover selection.
   */
  fun reset() {
    state.value = GeoFenceSelectionUiState()
    notificationTemplate = null
    geoFenceItems.value = emptyList()
  }

  private fun onSearchTextChanged(searchText: String) {
    state.value = state.value.copy(searchText = searchText)
    // Matching is a case-insensitive substring test, e.g. "dep" shows "North Depot"; empty text
    // restores the full list. The selection set is left unchanged.
    val geoFences: List<GeoFenceListItem> = if (searchText.isNotEmpty()) {
      val filteredList = geoFenceItems.value.filter {
        it.name.lowercase().contains(searchText.lowercase())
      }
      filteredList
    } else {
      geoFenceItems.value
    }

    state.value = state.value.copy(shownGeoFences = geoFences)
  }

  /**
   * Adds only the items currently shown, so items hidden by a filter stay unselected. E.g. 10
   * loaded, 3 shown: select all gives 3 selected and the flag becomes null.
   */
  private fun onSelectAll() {
    val geoFences = state.value.shownGeoFences
    val selectedGeoFences = state.value.selectedGeoFences.toMutableSet()
    selectedGeoFences.addAll(geoFences)
    state.value = state.value.copy(
      areAllGeoFencesSelected = computeAllSelected(geoFenceItems.value, selectedGeoFences),
      selectedGeoFences = selectedGeoFences
    )
  }

  private fun onSelectGeoFence(geoFence: GeoFenceListItem) {
    val selectedGeoFences = state.value.selectedGeoFences.toMutableSet()
    selectedGeoFences.add(geoFence)
    state.value = state.value.copy(
      areAllGeoFencesSelected = computeAllSelected(geoFenceItems.value, selectedGeoFences),
      selectedGeoFences = selectedGeoFences
    )
  }

  private fun onDeselectAll() {
    val geoFences = state.value.shownGeoFences
    val selectedGeoFences = state.value.selectedGeoFences.toMutableSet()
    // Likewise removes only shown items; selections hidden by the current filter are kept.
    selectedGeoFences.removeAll(geoFences.toSet())
    state.value = state.value.copy(
      areAllGeoFencesSelected = computeAllSelected(geoFenceItems.value, selectedGeoFences),
      selectedGeoFences = selectedGeoFences
    )
  }

  private fun onUnselectGeoFence(geoFence: GeoFenceListItem) {
    val selectedGeoFences = state.value.selectedGeoFences.toMutableSet()
    selectedGeoFences.remove(geoFence)
    state.value = state.value.copy(
      areAllGeoFencesSelected = computeAllSelected(geoFenceItems.value, selectedGeoFences),
      selectedGeoFences = selectedGeoFences
    )
  }

  /**
   * Compares counts only: no selection gives false, as many selected as loaded gives true,
   * anything between gives null. E.g. 2 of 5 selected yields null.
   */
  private fun computeAllSelected(
    allGeoFences: List<GeoFenceListItem>,
    selectedGeoFences: Set<GeoFenceListItem>
  ): Boolean? {
    val areAllGeoFencesSelected: Boolean?
    if (selectedGeoFences.isEmpty()) {
      areAllGeoFencesSelected = false
    } else if (selectedGeoFences.size == allGeoFences.size) {
      areAllGeoFencesSelected = true
    } else {
      areAllGeoFencesSelected = null
    }
    return areAllGeoFencesSelected
  }

  /**
   * Groups come first, then geofences, each sorted by name in String order; the sort is stable, so
   * equal names keep their input order.
   */
  private fun sortGeoFences(geoFences: List<GeoFenceListItem>): List<GeoFenceListItem> {
    val geoFenceList = mutableListOf<GeoFenceListItem>()
    val geoFenceGroupList = geoFences.filterIsInstance<GeoFenceGroupUiModel>()
    geoFenceList.addAll(geoFenceGroupList.sortedBy { it.name })
    val geoFencesList = geoFences.filterIsInstance<GeoFenceUiModel>()
    geoFenceList.addAll(geoFencesList.sortedBy { it.name })
    return geoFenceList
  }

  /**
   * Preselects the items listed in the notification template. Without a template, or when its
   * parameters don't parse, nothing is preselected.
   */
  private fun updateSelectionState(allGeoFences: List<GeoFenceListItem>) {
    val notificationTemplate = notificationTemplate
    val selectedGeoFences = mutableSetOf<GeoFenceListItem>()
    val geoFenceParameters = notificationTemplate?.let { parseGeoFenceControlParameters(it) }
    geoFenceParameters?.selectedGeoFences?.forEach { geoFence ->
      val geoFenceItem = if (geoFence.isGeoFenceGroup) {
        allGeoFences.find {
          it is GeoFenceGroupUiModel && it.resourceId == geoFence.resourceId && it.id == geoFence.id
        }
      } else {
        allGeoFences.find {
          it !is GeoFenceGroupUiModel && it.resourceId == geoFence.resourceId && it.id == geoFence.id
        }
      }
      geoFenceItem?.let {
        selectedGeoFences.add(it)
      }
    }
    // Preselected items are listed ahead of the rest, each part ordered as sortGeoFences does,
    // e.g. a selected geofence precedes an unselected group.
    val sortedGeoFences = if (selectedGeoFences.isEmpty()) {
      sortGeoFences(allGeoFences)
    } else {
      val selected = sortGeoFences(allGeoFences.filter { it in selectedGeoFences })
      val unselected = sortGeoFences(allGeoFences.filter { it !in selectedGeoFences })
      selected + unselected
    }
    // Storing the sorted list keeps the same order when search later filters from it.
    geoFenceItems.value = sortedGeoFences
    state.value = state.value.copy(
      loading = false,
      shownGeoFences = sortedGeoFences,
      areAllGeoFencesSelected = computeAllSelected(allGeoFences, selectedGeoFences),
      selectedGeoFences = selectedGeoFences
    )
  }

  /**
   * Two chained calls, geofences then groups, fill one fresh list, so a repeated load never keeps
   * old items. State is published only after the groups call completes.
   */
  private fun loadGeoFences() {
    // The loading flag stays on until updateSelectionState or onGeoFencesError clears it.
    state.value = state.value.copy(loading = true)
    val geoFences = mutableListOf<GeoFenceListItem>()
    getGeoFences.execute {
      loadGeoFenceResource(geoFences, it)
    }
  }

  private fun loadGeoFenceResource(
    geoFences: MutableList<GeoFenceListItem>,
    result: Either<Failure, List<GeoFenceDomainEntity>>
  ) {
    result.fold(
      ::onGeoFencesError,
      { onGeoFencesLoaded(geoFences, it) }
    )
  }

  /**
   * A failed geofence call ends the load here: loading clears, groups are never requested, and the
   * previous list and selection remain.
   */
  private fun onGeoFencesError(failure: Failure): Failure {
    state.value = state.value.copy(loading = false)
    return failure
  }

  private fun onGeoFencesLoaded(
    allGeoFences: MutableList<GeoFenceListItem>,
    result: List<GeoFenceDomainEntity>
  ) {
    allGeoFences.addAll(result.map { it.toGeoFenceUiModel() })
    // Groups are requested only after geofences succeed, so this callback always finds them
    // already in the list.
    getGeoFencesGroups.execute {
      loadGeoFenceGroupsResource(allGeoFences, it)
    }
  }

  private fun loadGeoFenceGroupsResource(
    allGeoFences: MutableList<GeoFenceListItem>,
    result: Either<Failure, List<GeoFencesGroup>>
  ) {
    // A groups failure still publishes the geofences alone, so the screen leaves its loading
    // state.
    result.fold(
      { onGeoFenceGroupsError(it); updateSelectionState(allGeoFences) },
      { onGeoFenceGroupsLoaded(allGeoFences, it) }
    )
  }

  /**
   * Nothing is published here; the caller then shows the geofences fetched so far.
   */
  private fun onGeoFenceGroupsError(failure: Failure) {
    // Do nothing
  }

  private fun onGeoFenceGroupsLoaded(
    allGeoFences: MutableList<GeoFenceListItem>,
    result: List<GeoFencesGroup>
  ) {
    allGeoFences.addAll(result.map { it.toGeoFenceGroupUiModel() })
    updateSelectionState(allGeoFences)
  }

  private fun logSearchAnalytics() {
    // The event carries only the label bucketLabel derives from the shown item count, not the
    // search text.
    val usageMetricToken = bucketLabel(state.value.shownGeoFences.size)
    analyticsPostEvent
      .withEvent(AnalyticsEvent("search", "geofencegroups", usageMetricToken))
      .execute { ignoreResult(it) }
  }

  /**
   * The outcome is discarded, so an analytics failure never changes the screen state.
   */
  private fun ignoreResult(result: Either<Failure, Unit>) = Unit
}
