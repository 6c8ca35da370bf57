/*
 * Supplies DiffUtil with sizes and equality checks for two lists that may be null, treating a null
 * list as empty.
 */
package app.notification3

import androidx.recyclerview.widget.DiffUtil

class ListDiffCallback<T>(private val oldList: List<T>?, private val newList: List<T>?) :
    DiffUtil.Callback() {
    override fun getOldListSize(): Int {
        return oldList?.size ?: 0
    }

    override fun getNewListSize(): Int {
        return newList?.size ?: 0
    }

    /**
     * Both this check and the contents check use equals on the elements at the two positions. Any
     * change to an item therefore counts as a different item rather than an update of the same
     * one.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return newList?.get(newItemPosition)?.equals(oldList?.get(oldItemPosition))!!
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return newList?.get(newItemPosition)?.equals(oldList?.get(oldItemPosition))!!
    }

    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        return super.getChangePayload(oldItemPosition, newItemPosition)
    }
}
