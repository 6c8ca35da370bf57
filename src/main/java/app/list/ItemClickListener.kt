/*
 * Reports a tap on a list item with the item, a view and its position.
 */
package app.list

import android.view.View

interface ItemClickListener<T> {
    fun onItemClick(item: T, image: View, position: Int)
}
