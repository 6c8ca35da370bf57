/*
 * Defines the sealed set of events an item list screen sends to its handler. They cover selection
 * changes, search text entry, loading with optional access flags, and presetting selected ids, so
 * a when over them can be exhaustive.
 */
package app.zennobex

import app.model.ItemModel

sealed interface ItemListAction {
    /**
     * multipleSelection defaults to true when the sender does not say otherwise.
     */
    data class SelectItem(val item: ItemModel, val multipleSelection: Boolean = true) : ItemListAction
    data class UnselectItem(val item: ItemModel) : ItemListAction
    object Initialize : ItemListAction
    object Deselect : ItemListAction
    object SelectAll : ItemListAction
    object Cancel : ItemListAction
    object ConfirmSelection : ItemListAction
    data class EnterItemSearchText(val itemSearchText: String) : ItemListAction
    data class LoadItems(val accessFlags: Long?) : ItemListAction
    data class SetSelectedItemsIds(val selectedItemIds: List<Long>) : ItemListAction
}
