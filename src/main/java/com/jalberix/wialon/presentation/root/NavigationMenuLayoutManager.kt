/*
 * Lays out items in a horizontal row and runs its own smooth scrolls, which can stop a set number
 * of pixels away from where the target item would just become visible.
 * smoothScrollToPositionWithOffset stores that distance in pendingOffset and then starts a
 * NavigationMenuSmoothScroller. The scroller's calculateDxToMakeVisible applies the distance with
 * a sign chosen by rtl and then resets it, so a plain smoothScrollToPosition afterwards has no
 * offset.
 */
package com.jalberix.wialon.presentation.root

import android.content.Context
import android.graphics.PointF
import android.util.DisplayMetrics
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import app.list.isLtr

class NavigationMenuLayoutManager(context: Context) : LinearLayoutManager(context, HORIZONTAL, false) {
    private val rtl = !isLtr()
    private var pendingOffset = 0

    companion object {
        const val MAX_ITEMS = 8
    }

    init {
        // Items are reversed exactly when rtl is false, and rtl is read only once, at
        // construction.
        reverseLayout = !rtl
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val linearSmoothScroller = NavigationMenuSmoothScroller(recyclerView.context)
        linearSmoothScroller.targetPosition = position

        startSmoothScroll(linearSmoothScroller)
    }

    fun smoothScrollToPositionWithOffset(recyclerView: RecyclerView, position: Int, offset: Int) {
        pendingOffset = offset
        smoothScrollToPosition(recyclerView, RecyclerView.State(), position)
    }

    private inner class NavigationMenuSmoothScroller(context: Context) : LinearSmoothScroller(context) {
        override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
            return this@NavigationMenuLayoutManager.computeScrollVectorForPosition(targetPosition)
        }

        override fun calculateDxToMakeVisible(view: View, snapPreference: Int): Int {
            var dx = super.calculateDxToMakeVisible(view, SNAP_TO_ANY)
            dx = if (rtl) {
                // Example: with dx -40 and pendingOffset 16, rtl gives -24 and otherwise -56.
                dx + pendingOffset
            } else {
                dx - pendingOffset
            }

            // The offset applies to a single scroll only
            pendingOffset = 0
            return dx
        }

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            // At 400 dpi this is 0.5 ms per pixel, so a 1000 px scroll lasts about 500 ms.
            return 200f / displayMetrics.densityDpi
        }
    }
}
