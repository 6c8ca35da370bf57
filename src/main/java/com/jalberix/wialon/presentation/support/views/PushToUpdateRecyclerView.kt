package com.jalberix.wialon.presentation.support.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * A list that reports the direction of each drag and, when the finger lifts, asks its listener
 * to look at the list, so a drag past the first or last row (where the list itself no longer
 * scrolls) can load more rows.
 */
class PushToUpdateRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    interface OnRvScrollListener {
        /** The finger lifted after a drag; the list may be at its top or bottom. */
        fun onScrolled(recyclerView: PushToUpdateRecyclerView)

        /** The drag moves towards the first rows. */
        fun onScrollUp()

        /** The drag moves towards the last rows. */
        fun onScrollDown()
    }

    private var rvScrollListener: OnRvScrollListener? = null
    private var lastY = 0f

    fun setOnRvScrollListener(listener: OnRvScrollListener?) {
        rvScrollListener = listener
    }

    // Every touch passes here, also those a row consumes, so the drag is followed from its start.
    override fun dispatchTouchEvent(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> lastY = e.y
            MotionEvent.ACTION_MOVE -> {
                // A finger moving down the screen pulls the list towards its first rows.
                if (e.y > lastY) {
                    rvScrollListener?.onScrollUp()
                } else if (e.y < lastY) {
                    rvScrollListener?.onScrollDown()
                }
                lastY = e.y
            }
            MotionEvent.ACTION_UP -> rvScrollListener?.onScrolled(this)
        }
        return super.dispatchTouchEvent(e)
    }
}
