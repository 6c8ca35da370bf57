/*
 * Models nodes of an expandable tree. A group node built from a TreeParent creates one child node
 * for each entry in the parent's children. A child node stores only one item. Equality and
 * hashCode use only parent and data.
 */
package app.tree

/**
 * A group node holds its [parent] and one child node for each of the parent's items;
 * a child node holds only its [data].
 */
class TreeNode<P : TreeParent<C>, C> {

    /**
     * Starts true, and each constructor sets it to false before returning.
     */
    var isUpdating = true

    private var _children: List<TreeNode<P, C>> = emptyList()
    val children: List<TreeNode<P, C>>
        get() { return _children }

    var data: C? = null
        private set

    var parent: P? = null
        private set

    var isExpanded = false
        private set

    var isCollapsed = false
        private set

    constructor(parent: P, isCollapsed: Boolean = false) {
        this.parent = parent
        this.isCollapsed = isCollapsed
        // Children are mapped once here, so later changes to parent.children do not reach this
        // list.
        this._children = parent.children.map { TreeNode<P, C>(it) }
        isUpdating = false
        // Both flags have private setters and no other code here changes them, so they stay fixed
        // after construction.
        isExpanded = !isCollapsed
    }

    constructor(data: C) {
        this.data = data
        isUpdating = false
        isExpanded = false
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TreeNode<*, *>) return false

        if (parent != other.parent) return false
        if (data != other.data) return false

        return true
    }

    override fun hashCode(): Int {
        var result = parent?.hashCode() ?: 0
        result = 31 * result + (data?.hashCode() ?: 0)
        return result
    }

    companion object
}
