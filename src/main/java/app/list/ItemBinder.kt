/*
 * Lets a view holder fill itself from one item and its adapter position.
 */
package app.list

interface ItemBinder<T> {
    fun bind(item: T, position: Int)
}
