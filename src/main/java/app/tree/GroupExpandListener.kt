package app.tree

/**
 * Интерфейс для работы с раскрытием и скрытием групп принадлежащих recycler view
 */
interface GroupExpandListener {
    /**
     * Holders pass an adapter position here; the adapters pass a group index from toGroupIndex
     * instead.
     */
    fun onGroupCollapsed(position: Int)
    fun onGroupExpanded(position: Int)
}
