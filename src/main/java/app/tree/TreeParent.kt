/*
 * A group that owns a list of child items.
 */
package app.tree

interface TreeParent<C> {
    val children: List<C>
    /**
     * True unless an implementation overrides it.
     */
    fun isExpandable(): Boolean = true
}
