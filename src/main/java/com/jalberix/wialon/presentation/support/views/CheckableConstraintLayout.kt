/*
 * Keeps a boolean checked state in a ConstraintLayout: the click handler set in init calls toggle,
 * which goes through setChecked, and only then passes the new state to the
 * OnCheckableClickListener.
 */
package com.jalberix.wialon.presentation.support.views

import android.content.Context
import android.util.AttributeSet
import android.widget.Checkable
import androidx.constraintlayout.widget.ConstraintLayout
import app.address.OnCheckableClickListener

/**
 * A row that holds a checked state: a click toggles it and tells the listener. The state is
 * also a drawable state (state_checked), so selector backgrounds follow it.
 */
class CheckableConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), Checkable {

    private var checked = false
    private var checkableClickListener: OnCheckableClickListener? = null

    init {
        // A later setOnClickListener call from outside replaces this handler and stops the
        // toggling, so callers listen through setOnCheckableClickListener instead.
        setOnClickListener {
            toggle()
            checkableClickListener?.onCheckableClick(this, checked)
        }
    }

    fun setOnCheckableClickListener(listener: OnCheckableClickListener?) {
        checkableClickListener = listener
    }

    override fun setChecked(checked: Boolean) {
        // An unchanged value returns early, so no drawable refresh happens for it.
        if (this.checked != checked) {
            this.checked = checked
            refreshDrawableState()
        }
    }

    override fun isChecked(): Boolean = checked

    override fun toggle() {
        // Assigning isChecked calls setChecked, so a toggle also refreshes the drawable state.
        isChecked = !checked
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One extra slot is requested so mergeDrawableStates has room for state_checked.
        val state = super.onCreateDrawableState(extraSpace + 1)
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE)
        }
        return state
    }

    private companion object {
        val CHECKED_STATE = intArrayOf(android.R.attr.state_checked)
    }
}
