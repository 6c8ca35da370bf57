/*
 * Loads all groups for a group-selection list, turns them into ItemModel entries, sorts them by
 * name and publishes them through the uiState and items of the base ItemListViewModel. The loading
 * flag in uiState is set before the task runs and cleared in both result branches, so a failed
 * load leaves the previous items in place. Selections held in selectedIds are copied into uiState
 * on a successful load, but only while no item is selected there yet.
 */
package app.zennobex

import app.list.bucketLabel
import app.mapping.GroupMapper
import app.model.ItemModel
import app.usecase.NaturalOrderComparator
import app.usecase2.PostAnalyticsEvent
import app.usecase2.UnitListTask
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.Group

class GroupListViewModel(
    private val loadGroups: UnitListTask,
    private val analyticsPostEvent: PostAnalyticsEvent
) : ItemListViewModel() {

    override fun loadUnitsForGroup(groupId: Long?) {
        uiState.value = uiState.value.copy(itemLoading = true)
        loadGroups.execute { resource ->
            resource.fold(
                { uiState.value = uiState.value.copy(itemLoading = false) },
                { loadedGroups ->
                    val groups = (loadedGroups as List<Group>).map { GroupMapper.toGroupModel(it).run { ItemModel(id, name, iconUrl, true, unitIds) } }
                    val sortedItems = groups.sortedWith { model1, model2 ->
                        NaturalOrderComparator().compare(
                            model1.name,
                            model2.name
                        )
                    }

                    // Applied only when uiState holds no selection, so a reload leaves a non-empty
                    // user selection as it is; ids with no loaded group are dropped by the filter.
                    if (uiState.value.selectedItems.isEmpty() && selectedIds.isNotEmpty()) {
                        val selectedItems = sortedItems.filter { selectedIds.contains(it.id) }.toSet()
                        val areAllSelected = computeAllSelected(sortedItems, selectedItems)
                        uiState.value = uiState.value.copy(
                            areAllItemsSelected = areAllSelected,
                            selectedItems = selectedItems.toSet()
                        )
                    }

                    items.value = sortSelectedFirst(sortedItems)
                    uiState.value = uiState.value.copy(itemLoading = false, shownItems = items.value)
                })
        }
    }

    override fun onSearchRequested() {
        // The search is reported with the shown item count passed through bucketLabel rather than
        // the exact number, and the result of posting the event is ignored.
        val objectsCount = bucketLabel(uiState.value.shownItems.size)
        val event = AnalyticsEvent("search", "zennobex", objectsCount)
        analyticsPostEvent.withEvent(event).execute { /* ignore result */ }
    }
}
