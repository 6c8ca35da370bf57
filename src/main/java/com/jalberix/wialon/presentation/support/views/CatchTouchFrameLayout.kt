/*
 * Reports each touch event offered to this layout for interception to an optional listener,
 * without affecting delivery to its children.
 */
package com.jalberix.wialon.presentation.support.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * A simple wrapper that catches touch events without actually consuming them.
 */
class CatchTouchFrameLayout(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    private var touchListener: TouchListener? = null

    fun setTouchListener(catchTouchFrameLayoutListener: TouchListener) {
        touchListener = catchTouchFrameLayoutListener
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        touchListener?.onTouchIntercepted(ev)
        // Always returning false means the layout never takes the gesture, so children handle
        // touches as usual; with no listener set, nothing is reported.
        return false
    }

    interface TouchListener {
        fun onTouchIntercepted(ev: MotionEvent)
    }
}
