/*
 * Immutable snapshot of an item list's loading flag, visible items, search text and selection
 * state.
 */
package app.zennobex

import app.model.ItemModel

data class ItemListUiState(
    val itemLoading: Boolean = false,
    val shownItems: List<ItemModel> = emptyList(),
    val itemSearchText: String = "",
    val areAllItemsSelected: Boolean? = false,
    val selectedItems: Set<ItemModel> = emptySet()
)
