/*
 * Reports a moved list item with the optional source item, target, view and both positions.
 */
package app.list

import android.view.View

interface ItemMoveListener<T> {
    fun onItemMoved(from: T?, target: T, targetItem: View, fromPosition: Int, toPosition: Int)
}
