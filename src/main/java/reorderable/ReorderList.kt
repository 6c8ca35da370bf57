package reorderable

import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListState

/**
 * Example: offset 40, size 60 gives 100.
 */
fun LazyListItemInfo.endOffset(): Int =
    offset + size

// Looks up a visible item by its absolute index, relative to the first visible one
fun LazyListState.itemInfoAt(index: Int): LazyListItemInfo? =
    layoutInfo.visibleItemsInfo.getOrNull(index - layoutInfo.visibleItemsInfo.first().index)

/**
 * `to` indexes the list after removal. Example: [a,b,c].moveItem(0,2) gives [b,c,a].
 */
fun <T> MutableList<T>.moveItem(from: Int, to: Int) {
    if (from == to) return
    val element = removeAt(from) ?: return
    add(to, element)
}
