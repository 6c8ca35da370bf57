/*
 * Renders a lazy column of entries that can be reordered by long-pressing a row and dragging it.
 * One pointer detector on the whole list forwards drag start, movement and end to a
 * ReorderableLazyColumnState, which tracks the dragged index and reports swaps through onMove.
 * Rows are drawn from items, so a swap shows only once the caller's list changes. Each row reads
 * that state to shift and lift the dragged row. While the dragged row is past a viewport edge,
 * drag events launch scrolls of the list.
 */
package reorderable

import androidx.compose.foundation.clickable
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.zIndex
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import theme.AppTheme

@Composable
fun ReorderableLazyColumn(
    items: List<ReorderableEntry>,
    modifier: Modifier = Modifier,
    onMove: (Int, Int) -> Unit,
    onClick: () -> Unit,
    divider: @Composable () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // At most one auto-scroll coroutine exists at a time; drag events that arrive while it runs do
    // not start another.
    var autoScrollJob by remember { mutableStateOf<Job?>(null) }
    // The detector below is installed once, so it reads the current items through this state
    val currentItems by rememberUpdatedState(items)
    // Created with its own list state, which is passed to LazyColumn below, so layout info read by
    // the state matches what is on screen.
    val reorderableState = rememberReorderableLazyColumnState(
        onMove = onMove
    )

    LazyColumn(
        modifier = modifier
            .pointerInput(Unit) {
                // Drag offsets arrive in the list's own coordinates because the detector sits on
                // the LazyColumn rather than on single rows.
                detectDragGesturesAfterLongPress(
                    // The divider row (id -1) is not draggable
                    onDragStart = { offset -> reorderableState.onDragStart(offset) { index -> currentItems.getOrNull(index)?.id != -1 } },
                    onDragEnd = { reorderableState.onDragEnd() },
                    onDragCancel = { reorderableState.onDragEnd() },
                    onDrag = { change, dragAmount ->
                        change.consume()
                        reorderableState.onDrag(dragAmount)

                        if (autoScrollJob?.isActive == true) return@detectDragGesturesAfterLongPress

                        reorderableState.computeAutoScrollOffset().let { offset ->
                            if (offset == 0f) autoScrollJob?.cancel()
                            else {
                                // Each launch scrolls once by the overshoot, so scrolling goes on
                                // only while new drag events arrive; holding the finger still
                                // stops it.
                                autoScrollJob = scope.launch {
                                    // For example, with the viewport ending at 1000 and the
                                    // dragged row's moved end at 1030, this scrolls by 30 pixels.
                                    reorderableState.lazyListState.scrollBy(offset)
                                }
                            }
                        }
                    }
                )
            }
            .fillMaxSize(),
        state = reorderableState.lazyListState
    ) {
        // The divider is an ordinary entry in items, so its position counts toward the indexes
        // passed to onMove.
        itemsIndexed(items) { index, item ->
            when (item.id) {
                -1 -> divider()
                else -> {
                    ReorderableItem(
                        reorderable = item,
                        modifier = Modifier
                            .clickable(
                                onClick = { onClick() }
                            )
                            .composed {
                                // Only the item being dragged gets an offset
                                val offsetOrNull = reorderableState.draggedItemOffset()
                                    .takeIf { index == reorderableState.draggedIndex }
                                // Animating the translation lets the row glide back to 0 after
                                // onDragEnd clears draggedIndex, and it smooths the jump when a
                                // swap moves the row's slot.
                                val draggedOffset by animateFloatAsState(
                                    targetValue = if (offsetOrNull != null) offsetOrNull
                                    else 0f,
                                    label = ""
                                )
                                // A new modifier chain is built on every composition of this row,
                                // so it follows changes to the drag state.
                                Modifier
                                    .graphicsLayer {
                                        // Translation is applied in the graphics layer, so it
                                        // moves the drawing without changing layout or the offsets
                                        // the state reads.
                                        translationY = draggedOffset
                                    }
                                    .zIndex(if (offsetOrNull != null) 1f else 0f)
                                    .background(
                                        color = if (offsetOrNull != null) {
                                            // An opaque fill for the lifted row, which the zIndex
                                            // above draws over the rows it overlaps.
                                            AppTheme.colors.surface
                                        } else {
                                            AppTheme.colors.background
                                        }
                                    )
                            }
                    )
                }
            }
        }
    }
}
