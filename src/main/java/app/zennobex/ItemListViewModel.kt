/*
 * Holds the search and selection logic for item lists, while subclasses decide how items load and
 * what a search request does. Every UI action enters through onEvent, which routes it to one
 * handler that replaces uiState with a modified copy, published read-only as uiStateFlow. The
 * items flow keeps the full loaded list and shownItems the filtered view. Selection handlers act
 * on shownItems but recompute the all-selected flag against the full list.
 */
package app.zennobex

import androidx.lifecycle.ViewModel
import app.model.ItemModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

abstract class ItemListViewModel : ViewModel() {

    protected val uiState = MutableStateFlow(ItemListUiState())
    val uiStateFlow: StateFlow<ItemListUiState> = uiState.asStateFlow()

    /**
     * Preset ids from SetSelectedItemsIds; nothing in this class turns them into selectedItems, so
     * a subclass must match them when items arrive.
     */
    protected val selectedIds = mutableListOf<Long>()
    protected val items = MutableStateFlow<List<ItemModel>>(emptyList())

    abstract fun loadUnitsForGroup(groupId: Long?)
    abstract fun onSearchRequested()

    private fun resetState() {
        uiState.value = ItemListUiState()
        selectedIds.clear()
        items.value = emptyList()
    }

    /**
     * Case-insensitive substring match over the full items list, not the current shownItems, so
     * widening a query brings hidden items back; an empty query shows every item.
     */
    private fun applySearch(query: String) {
        uiState.value = uiState.value.copy(itemSearchText = query)
        val filteredUnits = if (query.isNotEmpty()) {
            items.value.filter { it.name.lowercase().contains(query.lowercase()) }
        } else {
            items.value
        }
        uiState.value = uiState.value.copy(shownItems = filteredUnits)
    }

    /**
     * Adds only the currently shown items, so with a filter active the flag can end up null: 5
     * loaded, 2 shown and none selected gives 2 selected and null.
     */
    private fun selectAll() {
        val unitsToSelect = uiState.value.shownItems
        val newSelection = uiState.value.selectedItems.toMutableSet()
        newSelection.addAll(unitsToSelect)
        uiState.value = uiState.value.copy(
            areAllItemsSelected = computeAllSelected(items.value, newSelection),
            selectedItems = newSelection
        )
    }

    private fun selectItem(item: ItemModel, multiSelect: Boolean) {
        val newSelection = uiState.value.selectedItems.toMutableSet()
        // Without multi-select this item replaces the whole selection.
        if (!multiSelect) {
            newSelection.clear()
        }
        newSelection.add(item)
        uiState.value = uiState.value.copy(
            areAllItemsSelected = computeAllSelected(items.value, newSelection),
            selectedItems = newSelection
        )
    }

    private fun setSelectedIds(selectedIds: List<Long>) {
        this.selectedIds.clear()
        this.selectedIds.addAll(selectedIds)
    }

    private fun deselectAll() {
        val unitsToDeselect = uiState.value.shownItems.toSet()
        val selectedUnits = uiState.value.selectedItems.toMutableSet()
        // Only shown items are removed, so selections hidden by the filter remain, and the flag is
        // set to false directly rather than recomputed.
        selectedUnits.removeAll(unitsToDeselect)
        uiState.value = uiState.value.copy(
            areAllItemsSelected = false,
            selectedItems = selectedUnits
        )
    }

    private fun deselectItem(item: ItemModel) {
        val newSelection = uiState.value.selectedItems.toMutableSet()
        newSelection.remove(item)
        uiState.value = uiState.value.copy(
            areAllItemsSelected = computeAllSelected(items.value, newSelection),
            selectedItems = newSelection
        )
    }

    // null means only part of the items is selected
    protected fun computeAllSelected(
        allItems: List<ItemModel>,
        selectedItems: Set<ItemModel>
    ): Boolean? {
        // Compares sizes only: 3 selected of 3 loaded gives true, 1 of 3 gives null, 0 gives
        // false.
        return if (selectedItems.isEmpty()) {
            false
        } else if (selectedItems.count() == allItems.count()) {
            true
        } else {
            null
        }
    }

    fun onEvent(uiEvent: ItemListAction) {
        when (uiEvent) {
            is ItemListAction.LoadItems -> loadUnitsForGroup(uiEvent.accessFlags)
            is ItemListAction.EnterItemSearchText -> applySearch(uiEvent.itemSearchText)
            // Clears only the search text; shownItems keeps the last applied filter.
            ItemListAction.Initialize -> uiState.value = uiState.value.copy(itemSearchText = "")

            is ItemListAction.SelectItem -> selectItem(uiEvent.item, uiEvent.multipleSelection)
            is ItemListAction.UnselectItem -> deselectItem(uiEvent.item)
            ItemListAction.SelectAll -> selectAll()
            ItemListAction.Deselect -> deselectAll()
            // Confirming returns search, selection, preset ids and loaded items to their defaults.
            ItemListAction.ConfirmSelection -> resetState()
            ItemListAction.Cancel -> onSearchRequested()
            is ItemListAction.SetSelectedItemsIds -> setSelectedIds(uiEvent.selectedItemIds)
        }
    }

    /**
     * Stable partition: selected items come first, and each group keeps its input order. It reads
     * the current selection, so selectedItems must be updated before this is called.
     */
    protected fun sortSelectedFirst(items: List<ItemModel>): List<ItemModel> {
        val selected = uiState.value.selectedItems
        val sorted = mutableListOf<ItemModel>()
        sorted.addAll(items.filter { selected.contains(it) })
        sorted.addAll(items.filter { !selected.contains(it) })
        return sorted
    }
}
