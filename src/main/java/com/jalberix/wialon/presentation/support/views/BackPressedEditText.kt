/*
 * An edit text that tells an optional listener when the Back key is released, seen in onKeyPreIme
 * before the input method can consume it.
 */
package com.jalberix.wialon.presentation.support.views

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText

class BackPressedEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    var onImeBackListener: OnImeBackListener? = null

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            onImeBackListener?.onImeBack(this)
        }
        // The event still goes to the superclass, so normal Back handling continues.
        return super.onKeyPreIme(keyCode, event)
    }

    interface OnImeBackListener {
        fun onImeBack(ctrl: BackPressedEditText)
    }
}
