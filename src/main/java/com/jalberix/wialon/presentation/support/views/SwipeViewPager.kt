/*
 * A view pager whose swipe paging and state restore can each be switched off. With
 * swipePageChangeEnabled false, the default, it neither intercepts nor handles touches, so pages
 * change only from code and touches are left to children. With enableRestoreState false, the base
 * class gets null instead of the saved state.
 */
package com.jalberix.wialon.presentation.support.views

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class SwipeViewPager @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?) : ViewPager(context, attrs) {

    var swipePageChangeEnabled: Boolean = false
    var enableRestoreState: Boolean = true

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (swipePageChangeEnabled) {
            super.onInterceptTouchEvent(event)
        } else {
            false
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (swipePageChangeEnabled) {
            super.onTouchEvent(event)
        } else {
            false
        }    }

    override fun onRestoreInstanceState(parcelable: Parcelable?) {
        // Passing null drops saved pager state, such as the current page, when restore is
        // disabled.
        super.onRestoreInstanceState(if (enableRestoreState) parcelable else null)
    }
}
