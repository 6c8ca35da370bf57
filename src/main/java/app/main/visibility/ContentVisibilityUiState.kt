/*
 * Holds one immutable snapshot of the screen: search text, shown items, selected ids, monitoring
 * mode and flags for changed mode or items.
 */
package app.main.visibility

import com.jalberix.wialon.data.model.MonitoringMode

data class ContentVisibilityUiState(
    val isUnits: Boolean = true,
    val isModeChanged: Boolean = false,
    val isItemsChanged: Boolean = false,
    val searchText: String = "",
    val shownItems: List<GroupItem> = emptyList(),
    val loading: Boolean = false,
    val selectedItems: Set<Long> = emptySet(),
    val monitoringMode: MonitoringMode = MonitoringMode.ALL,
    val areAllUnitsSelected: Boolean? = null,
    val navigateBack: Boolean? = null
)
