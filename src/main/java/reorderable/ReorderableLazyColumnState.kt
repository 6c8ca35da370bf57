/*
 * Holds the drag state for the reorderable column: the layout info of the row when the drag began,
 * the total vertical drag distance, and the index the dragged row now occupies. onDragStart must
 * set these before onDrag does anything; onDrag then compares the moved bounds with visible rows,
 * reports each swap through onMove and updates the index, and onDragEnd clears it all. The row
 * drawing reads draggedItemOffset, and the drag handler reads computeAutoScrollOffset. Fields are
 * snapshot state, so composables that read them recompose.
 */
package reorderable

import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.Job

@Composable
fun rememberReorderableLazyColumnState(
    lazyListState: LazyListState = rememberLazyListState(),
    onMove: (Int, Int) -> Unit,
): ReorderableLazyColumnState = remember {
    // remember has no keys, so the first instance, with its first onMove and list state, lives
    // across recompositions.
    ReorderableLazyColumnState(lazyListState, onMove)
}

class ReorderableLazyColumnState(
    val lazyListState: LazyListState,
    private val onMove: (Int, Int) -> Unit,
) {
    private var draggedOffset by mutableStateOf(0f)
    /**
     * Captured once at drag start and never refreshed, so its offset is the row's starting
     * position that draggedOffset is added to.
     */
    private var draggedItemInfo by mutableStateOf<LazyListItemInfo?>(null)
    /**
     * Follows the dragged row through swaps, unlike draggedItemInfo.
     */
    var draggedIndex by mutableStateOf<Int?>(null)

    /**
     * Null when no drag is active, which makes onDrag a no-op.
     */
    private fun draggedBounds() = draggedItemInfo?.run {
        offset to endOffset()
    }

    fun findItemAtDraggedIndex(): LazyListItemInfo? {
        val index = draggedIndex ?: return null
        return lazyListState.itemInfoAt(index)
    }

    var autoScrollJob by mutableStateOf<Job?>(null)
        private set

    /**
     * Returns how far the moved row sticks out past the viewport edge it is heading toward:
     * positive past the end, negative past the start, otherwise 0.
     */
    fun computeAutoScrollOffset(): Float {
        return draggedItemInfo?.let { info ->
            val draggedStartOffset = info.offset + draggedOffset
            val draggedEndOffset = info.endOffset() + draggedOffset

            when {
                draggedOffset > 0 -> {
                    val diff = draggedEndOffset - lazyListState.layoutInfo.viewportEndOffset
                    if (diff > 0) diff else null
                }
                draggedOffset < 0 -> {
                    val diff = draggedStartOffset - lazyListState.layoutInfo.viewportStartOffset
                    if (diff < 0) diff else null
                }
                else -> null
            }
        } ?: 0f
    }

    /**
     * Translation that puts the row drawn at draggedIndex under the finger. For example, a row
     * that started at 100 and was dragged 150 down, whose slot is now at 180 after swaps, gets 100
     * + 150 - 180 = 70.
     */
    fun draggedItemOffset() = draggedIndex
        ?.let { index -> lazyListState.itemInfoAt(index) }
        ?.let { item ->
            (draggedItemInfo?.offset?.toFloat() ?: 0f) + draggedOffset - item.offset
        }

    fun onDrag(offset: Offset) {
        draggedOffset += offset.y
        // Bounds are the start position plus the total drag, so each swap is judged against where
        // the row would be drawn.
        draggedBounds()?.let { (topBound, bottomBound) ->
            val startOffset = topBound + draggedOffset
            val endOffset = bottomBound + draggedOffset

            // Only visible rows that overlap the moved bounds, other than the row's current slot,
            // can be targets.
            findItemAtDraggedIndex()?.let { draggedItem ->
                lazyListState.layoutInfo.visibleItemsInfo
                    .asSequence()
                    .filter { targetItem ->
                        !(targetItem.endOffset() < startOffset
                                || targetItem.offset > endOffset)
                    }
                    .filter { targetItem ->
                        draggedItem.index != targetItem.index
                    }
                    .find { targetItem ->
                        // Moving down swaps once the dragged end passes the target's end, moving up once the start passes the target's start
                        if (startOffset - draggedItem.offset > 0) endOffset > targetItem.endOffset()
                        else startOffset < targetItem.offset
                    }
                    ?.let { targetItem ->
                        draggedIndex?.let { onMove(it, targetItem.index) }
                        // Rows are matched by index only, so the next onDrag treats the target's
                        // slot as the dragged row's new position.
                        draggedIndex = targetItem.index
                    }
            }
        }
    }

    /**
     * The first visible row whose span contains the touch y becomes the dragged row, unless
     * canDrag rejects its index; a touch on a shared edge picks the upper row.
     */
    fun onDragStart(offset: Offset, canDrag: (Int) -> Boolean) {
        lazyListState.layoutInfo.visibleItemsInfo.firstOrNull { item ->
            offset.y.toInt() in item.offset..(item.offset + item.size)
        }
            ?.takeIf { item -> canDrag(item.index) }
            ?.let { item ->
                draggedIndex = item.index
                draggedItemInfo = item
            }
    }

    /**
     * Resetting the index removes the drag offset from every row, and clearing the info stops
     * further onDrag calls from swapping.
     */
    fun onDragEnd() {
        draggedOffset = 0f
        draggedIndex = null
        draggedItemInfo = null
        autoScrollJob?.cancel()
    }
}
