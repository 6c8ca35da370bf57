package app.address

import android.widget.Checkable

/**
 * Told when a checkable row is clicked, with the row and its checked state after the click.
 */
interface OnCheckableClickListener {
    fun onCheckableClick(v: Checkable, checked: Boolean)
}
