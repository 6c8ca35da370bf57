/*
 * Horizontal layout manager, reversed by default, whose smooth scrolls align the target item's
 * start edge and then shift by a fixed offset set through setScrollOffset. The offset is not reset
 * after a scroll, so it stays in effect for every later scroll until it is changed.
 */
package com.jalberix.wialon.presentation.support.views

import android.content.Context
import android.graphics.PointF
import android.util.DisplayMetrics
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class ItemLayoutManager @JvmOverloads constructor(
    context: Context,
    reverseLayout: Boolean = true
) : LinearLayoutManager(context, HORIZONTAL, reverseLayout) {

    private var offset = 0

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val linearSmoothScroller = ItemLayoutManagerSmoothScroller(recyclerView.context)
        linearSmoothScroller.targetPosition = position

        startSmoothScroll(linearSmoothScroller)
    }

    // Extra distance added to the target of each smooth scroll
    fun setScrollOffset(offset: Int) {
        this.offset = offset
    }

    private inner class ItemLayoutManagerSmoothScroller(context: Context) : LinearSmoothScroller(context) {
        override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
            return this@ItemLayoutManager.computeScrollVectorForPosition(targetPosition)
        }

        override fun calculateDxToMakeVisible(view: View, snapPreference: Int): Int {
            // The snapPreference passed in is ignored. Example: if start alignment needs -120 px
            // and offset is 30, the scroll moves -90 px.
            return super.calculateDxToMakeVisible(view, SNAP_TO_START) + offset
        }

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            // Five times the default milliseconds per pixel, so scrolls run five times slower.
            return super.calculateSpeedPerPixel(displayMetrics) * 5
        }
    }
}
