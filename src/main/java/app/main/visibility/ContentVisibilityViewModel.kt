/*
 * Holds the state of a screen where the user picks which units or groups are shown, and in which
 * monitoring mode, and publishes that state as one immutable object. setViewState records whether
 * units or groups are being edited and follows the monitoring mode. refresh loads the full list,
 * then either selects every item at once or fetches the monitored ids and lists those first.
 * Selection and search events rebuild the selected set and a three-state all-selected flag, and
 * NavigateBack saves the selection and mode before signalling the screen to leave.
 */
package app.main.visibility

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.failure.Failure
import app.list.bucketLabel
import app.mapping.GroupMapper
import app.mapping.toSortedUnitItems
import app.session2.SessionCheckUseCase
import app.session2.SessionStateUseCase
import app.session2.SessionValueUseCase
import app.styleable.Logger2
import app.usecase2.LoadUnitUseCase
import app.usecase2.PostAnalyticsEvent
import app.usecase2.UnitListTask
import app.usecase2.UnitListUpdateTask
import com.jalberix.wialon.data.model.MonitoringMode
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.SimpleUnit
import com.jalberix.wialon.domain.entities.Group
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class ContentVisibilityViewModel(
    private val searchUnits: LoadUnitUseCase,
    private val searchGroups: UnitListTask,
    private val getMonitoringMode: SessionValueUseCase,
    private val getMonitoringUnitIds: SessionCheckUseCase,
    private val getMonitoringGroupIds: SessionStateUseCase,
    private val updateContentVisibility: UnitListUpdateTask,
    private val analyticsPostEvent: PostAnalyticsEvent
) : ViewModel() {

    /**
     * Holds the full loaded list, apart from the filtered shownItems in state. Search filters this
     * list, so it must be loaded before EnterSearchText can match anything.
     */
    private val items = MutableStateFlow(emptyList<GroupItem>())
    /**
     * Every update replaces the whole object with a copy built from state.value, so each branch
     * reads the latest value right before it writes.
     */
    private val state = MutableStateFlow(ContentVisibilityUiState())
    /**
     * Chooses units or groups for refresh, analytics and the saved update. It defaults to true
     * until setViewState sets it.
     */
    private var showUnits: Boolean = true

    val stateFlow: StateFlow<ContentVisibilityUiState> = state.asStateFlow()

    /**
     * Each call launches a new collector. Each emitted mode builds a fresh
     * ContentVisibilityUiState, so any selection, items, search text and loading flag already in
     * state are replaced.
     */
    fun setViewState(showUnits: Boolean) {
        this.showUnits = showUnits
        viewModelScope.launch {
            getMonitoringMode.observe().collectLatest { result ->
                result.fold({
                    // A failed read is treated as MonitoringMode.ALL.
                    state.value = ContentVisibilityUiState(
                        isUnits = showUnits,
                        monitoringMode = MonitoringMode.ALL
                    )
                }, { monitoringModeCode ->
                    state.value = ContentVisibilityUiState(
                        isUnits = showUnits,
                        monitoringMode = MonitoringMode.fromInt(monitoringModeCode)
                    )
                })
            }
        }
    }

    fun handleUiEvent(uiEvent: ContentVisibilityEvent) {
        when (uiEvent) {
            // ApplyChanges only posts the search analytics event; the selection is saved on
            // NavigateBack.
            ContentVisibilityEvent.ApplyChanges -> trackSearch()
            // Reloads the list, which resets shownItems to the full list once loading ends.
            ContentVisibilityEvent.ClearSearchText -> refresh()

            is ContentVisibilityEvent.EnterSearchText -> {
                filterItems(uiEvent.text)
            }

            // Removes only the shown ids, so items hidden by search stay selected. For example,
            // selected {1,2,3} with shown [2,4] becomes {1,3}, and the flag is false because no
            // shown item is selected.
            ContentVisibilityEvent.UnselectAllItems -> {
                val mergedSet = state.value.selectedItems.toMutableSet()
                val mergedItems = state.value.shownItems.map { group -> group.id }

                mergedSet.removeAll(mergedItems.toSet())
                state.value = state.value.copy(
                    isItemsChanged = true,
                    selectedItems = mergedSet,
                    areAllUnitsSelected = computeAllSelected(mergedSet, state.value.shownItems)
                )
            }

            // Adds the shown ids to the existing set. For example, selected {1} with shown [2,3]
            // becomes {1,2,3}, and the flag is true because 2 of 2 shown items are selected.
            ContentVisibilityEvent.SelectAllItems -> {
                val mergedSet = state.value.selectedItems.toMutableSet()
                val mergedItems = state.value.shownItems.map { group -> group.id }

                mergedSet.addAll(mergedItems)
                state.value = state.value.copy(
                    isItemsChanged = true,
                    selectedItems = mergedSet,
                    areAllUnitsSelected = computeAllSelected(mergedSet, state.value.shownItems)
                )
            }

            is ContentVisibilityEvent.SelectItem -> {
                // Adding an id that is already selected leaves the set unchanged, but
                // isItemsChanged is still set.
                val mergedSet = state.value.selectedItems.toMutableSet()

                mergedSet.add(uiEvent.item.id)
                state.value = state.value.copy(
                    isItemsChanged = true,
                    selectedItems = mergedSet,
                    areAllUnitsSelected = computeAllSelected(mergedSet, state.value.shownItems)
                )
            }

            is ContentVisibilityEvent.UnselectItem -> {
                // Removing an id that is not selected leaves the set unchanged, but isItemsChanged
                // is still set.
                val mergedSet = state.value.selectedItems.toMutableSet()

                mergedSet.remove(uiEvent.item.id)
                state.value = state.value.copy(
                    isItemsChanged = true,
                    selectedItems = mergedSet,
                    areAllUnitsSelected = computeAllSelected(mergedSet, state.value.shownItems)
                )
            }

            is ContentVisibilityEvent.ChangeMonitoringMode -> {
                val currentMode = state.value.monitoringMode

                // Only a real change sets isModeChanged; picking the current mode leaves state
                // untouched.
                if (currentMode != uiEvent.monitoringMode) {
                    state.value = state.value.copy(
                        isModeChanged = true,
                        monitoringMode = uiEvent.monitoringMode,
                    )
                }
            }

            ContentVisibilityEvent.NavigateBack -> {
                // Snapshots the selection and mode before launching, so edits made while the
                // update runs do not change what is saved.
                val selectedItems = state.value.selectedItems.toList()
                val monitoringMode = state.value.monitoringMode

                viewModelScope.launch {
                    updateContentVisibility.update(
                        isUnitSelection = showUnits,
                        itemsIds = selectedItems,
                        mode = monitoringMode.mode,
                    ).collectLatest { result ->
                        result.fold({
                            // Success and failure both set navigateBack, so the screen leaves in
                            // either case.
                            state.value = state.value.copy(
                                navigateBack = true,
                            )
                        }, {
                            state.value = state.value.copy(
                                navigateBack = true,
                            )
                        })
                    }
                }
            }
        }
    }

    private fun loadGroups() {
        // The result is cast unchecked to List<Group>. Because of erasure, a list with other
        // element types fails only when its elements are used.
        searchGroups.execute { result -> result.fold(::onGroupsError) { @Suppress("UNCHECKED_CAST") onGroupsLoaded(it as List<Group>) } }
    }

    private fun onGroupsLoaded(groups: List<Group>) {
        items.value = GroupMapper.toGroupModels(groups)

        // loading stays true until applyMonitoringMode, or the callback it starts, clears it.
        applyMonitoringMode(state.value.monitoringMode)
    }

    private fun onGroupsError(failure: Failure) {
        state.value = state.value.copy(loading = false)
        Logger2.log("Can't load all groups")
    }

    private fun refresh() {
        // Each success and error path below resets loading to false.
        state.value = state.value.copy(loading = true)
        if (showUnits) {
            loadUnits()
        } else {
            loadGroups()
        }
    }

    private fun loadUnits() {
        searchUnits.execute { result -> result.fold(::onUnitsError, ::onUnitsLoaded) }
    }

    private fun onUnitsLoaded(units: List<SimpleUnit>) {
        items.value = toSortedUnitItems(units)

        // The mode decides whether all units are selected locally or the monitored ids are
        // fetched.
        applyUnitsMonitoring(state.value.monitoringMode)
    }

    private fun onUnitsError(failure: Failure) {
        state.value = state.value.copy(loading = false)
        Logger2.log("Can't load all units")
    }

    private fun trackSearch() {
        // The value is the bucketLabel of the full list size, not of the shown count.
        val screen = if (showUnits) ANALYTICS_SCREEN_UNITS else ANALYTICS_SCREEN_GROUPS
        val analyticsEvent = AnalyticsEvent(
            event = "search",
            parameter = screen,
            value = bucketLabel(items.value.size)
        )
        analyticsPostEvent
            .withEvent(analyticsEvent)
            .execute { }
    }

    private fun filterItems(text: String) {
        state.value = state.value.copy(searchText = text)

        // Matching is a case-insensitive substring test under Locale.ROOT, so results do not
        // depend on the device language. Matches keep list order; empty text shows the full list
        // with selected items first.
        val shownItems = if (text.isNotEmpty()) {
            items.value.filter { item ->
                item.name.lowercase(Locale.ROOT).contains(text.lowercase(Locale.ROOT))
            }
        } else {
            sortSelectedFirst(state.value.selectedItems.toList(), items.value)
        }
        // The flag considers only the shown items.
        state.value = state.value.copy(
            shownItems = shownItems,
            areAllUnitsSelected = computeAllSelected(state.value.selectedItems, shownItems)
        )
    }

    private fun applyMonitoringMode(currentMode: MonitoringMode?) {
        // Counts distinct unit ids across all groups, not groups. Two groups with units {1,2} and
        // {2,3} give 3, and a null unitIds adds none.
        val itemsAmount = items.value.flatMap { group -> group.unitIds ?: emptyList() }.toSet()

        // Few units in the ALL mode: everything is selected without asking for the monitored ids
        if (itemsAmount.size <= MAX_MONITORED_ITEMS && currentMode == MonitoringMode.ALL) {
            state.value = state.value.copy(
                loading = false,
                shownItems = items.value,
                selectedItems = items.value.map { group -> group.id }.toSet(),
                areAllUnitsSelected = toSelectAllFlag(
                    selectedCount = items.value.map { group -> group.id }.toSet().size,
                    totalCount = items.value.size,
                ),
            )
        } else {
            // The cached flag is true only in WEB mode. The callback ends in onMonitoringGroupIds
            // or onMonitoringGroupsError, and both clear loading.
            getMonitoringGroupIds
                .setCachedFlag(currentMode == MonitoringMode.WEB)
                .execute { result ->
                    result.fold(
                        ::onMonitoringGroupsError,
                        { @Suppress("UNCHECKED_CAST") onMonitoringGroupIds(it as List<Long>) }
                    )
                }
        }
    }

    private fun onMonitoringGroupsError(failure: Failure) {
        state.value = state.value.copy(loading = false)
        Logger2.log("Can't load all groups")
    }

    private fun onMonitoringGroupIds(groupIds: List<Long>) {
        val resultGroupItems = items.value

        // Puts monitored groups first and the rest after, each part keeping its order.
        items.value = mutableListOf<GroupItem>().apply {
            addAll(resultGroupItems.filter { groupId -> groupIds.contains(groupId.id) })
            addAll(resultGroupItems.filter { groupId -> !groupIds.contains(groupId.id) })
        }

        // The selection becomes exactly the returned ids. The flag compares their count with the
        // list size, so returned ids that are missing from the list still count.
        state.value = state.value.copy(
            loading = false,
            shownItems = items.value,
            selectedItems = groupIds.toSet(),
            areAllUnitsSelected = toSelectAllFlag(
                selectedCount = groupIds.toSet().size,
                totalCount = items.value.size,
            ),
        )
    }

    // Selected items go first; the order within both parts is kept
    private fun sortSelectedFirst(
        groupIds: List<Long>,
        items: List<GroupItem>,
    ): List<GroupItem> = mutableListOf<GroupItem>().apply {
        addAll(items.filter { groupId -> groupIds.contains(groupId.id) })
        addAll(items.filter { groupId -> !groupIds.contains(groupId.id) })
    }

    private fun applyUnitsMonitoring(currentMode: MonitoringMode?) {
        // Few units in the ALL mode: everything is selected without asking for the monitored ids
        if (items.value.size < MAX_MONITORED_ITEMS && currentMode == MonitoringMode.ALL) {
            state.value = state.value.copy(
                loading = false,
                shownItems = items.value,
                selectedItems = items.value.map { group -> group.id }.toSet(),
                areAllUnitsSelected = toSelectAllFlag(
                    selectedCount = items.value.map { group -> group.id }.toSet().size,
                    totalCount = items.value.size
                ),
            )
        } else {
            getMonitoringUnitIds
                .setCachedFlag(currentMode == MonitoringMode.WEB)
                .execute { result ->
                    result.fold(
                        ::onMonitoringUnitsError,
                        { @Suppress("UNCHECKED_CAST") onMonitoringUnitIds(it as List<Long>) },
                    )
                }
        }
    }

    private fun onMonitoringUnitsError(failure: Failure) {
        state.value = state.value.copy(loading = false)
        Logger2.log("Can't load all units")
    }

    private fun onMonitoringUnitIds(unitIds: List<Long>) {
        // Reorders the stored list itself, so later searches with empty text start from this
        // order.
        items.value = sortSelectedFirst(unitIds, items.value)
        state.value = state.value.copy(
            loading = false,
            shownItems = items.value,
            selectedItems = unitIds.toSet(),
            areAllUnitsSelected = toSelectAllFlag(
                selectedCount = unitIds.toSet().size,
                totalCount = items.value.size,
            ),
        )
    }

    /**
     * Three-state result: true for all, false for none, null for a partial selection. For example,
     * 2 of 5 gives null. totalCount is checked first, so 0 of 0 gives true.
     */
    private fun toSelectAllFlag(
        selectedCount: Int,
        totalCount: Int,
    ): Boolean? = when (selectedCount) {
        totalCount -> true
        0 -> false
        else -> null
    }

    private fun computeAllSelected(
        selectedItems: Set<Long>,
        shownItems: List<GroupItem>,
    ): Boolean? {
        // An empty selection is false even when nothing is shown.
        if (selectedItems.isEmpty()) return false

        val total = shownItems.map { it.id }
        // Counts only shown ids that are selected; selected ids hidden by search do not count.
        // With nothing shown and a non-empty selection, 0 of 0 yields true.
        val selected = total.count { selectedItems.contains(it) }
        return toSelectAllFlag(selectedCount = selected, totalCount = total.size)
    }

    companion object {
        /**
         * List size limit for selecting everything locally in ALL mode.
         */
        private const val MAX_MONITORED_ITEMS = 20
        /**
         * Parameter value for the search event on the units screen.
         */
        private const val ANALYTICS_SCREEN_UNITS = "units"
        /**
         * Parameter value for the search event on the groups screen.
         */
        private const val ANALYTICS_SCREEN_GROUPS = "zennobex"
    }
}
