/*
 * Turns a list of parent items into flat RecyclerView rows. buildGroups places each parent node,
 * followed by its child nodes when open, and moves childless items to the end. The groups list
 * alone drives item count, view types and binding. Open state is kept on each node's isUpdating
 * flag and in expandedStates, keyed by the parent item. Clicks from group holders arrive as
 * adapter positions and splice child rows into or out of groups, with matching range
 * notifications.
 */
package app.tree

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.list.ItemBinder

/**
 * Group rows are bound with P items by PV holders, and child rows by CV holders.
 */
abstract class ComposeGroupAdapter<P : TreeParent<C>, C, PV : ExpandableItemViewHolder<P, C>,
        CV : ComposeViewHolder<C>> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val EXPANDED_STATES_KEY = "group_recycler_adapter_expanded_states"
    }

    private var listener: GroupExpandListener? = null

    /**
     * Positions index into this list. rebuild replaces it as a whole, while expand and collapse
     * edit it in place.
     */
    private var groups: MutableList<TreeNode<P, C>> = mutableListOf()
    private var items: List<P> = emptyList()

    /**
     * Updated on every toggle and read by rebuild only when keepExpandedState is true. Lookups
     * depend on P's equals and hashCode.
     */
    private val expandedStates: MutableMap<P, Boolean> = mutableMapOf()

    /**
     * Функция, позволяющаяя получить определить тип ViewHolder'a для обычной группы
     */
    open fun getGroupViewType(): Int = 2

    /**
     * Функция, позволяющая определить тип ViewHolder'a для дочерних групп
     *
     * @param groupIndex индек группы родителя
     * @param childIndex индекс дочерней группы
     * @return Integer тип ViewHolder'a для дочерней группы
     */
    open fun getChildViewType(groupIndex: Int, childIndex: Int): Int = 1

    /**
     * Функция, позволяющая определить тип ViewHolder'a для групп, наследующих класс [ExpandableItemViewHolder]
     */
    open fun getGroupItemViewType(groupIndex: Int): Int = 0

    /**
     * Returns the live list, not a copy. Edits to it skip change notifications, and a rebuild
     * leaves any reference held earlier stale.
     */
    fun getGroups(): MutableList<TreeNode<P, C>> {
        return groups
    }

    private fun buildGroups(
        items: List<P>,
        expandedStates: Map<P, Boolean>?
    ): MutableList<TreeNode<P, C>> {
        // Example: A(a1, a2), a childless B and C(c1), all open by default, give [A, a1, a2, C,
        // c1, B].
        val nodes = ArrayList<TreeNode<P, C>>()
        val trailingNodes = ArrayList<TreeNode<P, C>>()
        for (item in items) {
            val node: TreeNode<P, C> = if (item.children.isEmpty()) {
                val leaf = TreeNode(item, true)
                trailingNodes.add(leaf)
                leaf
            } else {
                val parent = TreeNode(item)
                nodes.add(parent)
                parent
            }
            var expanded: Boolean = item.isExpandable()
            // An absent or empty saved map falls back to item.isExpandable() for every item.
            if (!expandedStates.isNullOrEmpty()) {
                expanded = expandedStates[item] ?: expanded
            }
            // Children follow their open parent directly, which collapseGroup relies on when it
            // removes the rows after a group.
            if (expanded) {
                node.isUpdating = true
                nodes.addAll(node.children)
            }
        }
        nodes.addAll(trailingNodes)
        return nodes
    }

    /**
     * Функция, позволяющая скрыть (свернуть) контейнер
     */
    protected fun collapseGroupAt(position: Int) {
        if (position >= 0 && position < groups.size) {
            val node = groups[position]
            collapseGroup(node, position, true)
        }
    }

    /**
     * Функция, позволяющая раскрыть (развернуть) контейнер
     */
    protected fun expandGroupAt(position: Int) {
        if (position >= 0 && position < groups.size) {
            val node = groups[position]
            expandGroup(node, position, true)
        }
    }

    /**
     * Количество элементов между последней группой и позицией [position]
     */
    private fun countChildrenBefore(position: Int): Int {
        // Counts rows since the last isExpanded row before position, which gives a zero-based
        // child index. In [G, c, c, G, c], position 2 gives 1 and position 4 gives 0.
        if (position == 0) {
            return 0
        }
        var offset = 0
        for (i in 0..<position) {
            if (groups[i].isExpanded) {
                offset = 0
            } else {
                offset++
            }
        }
        return offset
    }

    /**
     * Порядковый номер группы, к которой относится позиция [position]
     */
    private fun toGroupIndex(position: Int): Int {
        if (position == 0) {
            return 0
        }
        var groupIndex = -1
        if (position >= 0) {
            // Counts isExpanded rows from 0 through position and subtracts one, so in [G, c, c, G,
            // c] position 4 gives 1. A negative position, or one with no isExpanded row at or
            // before it, gives -1.
            for (i in 0..position) {
                if (groups[i].isExpanded) {
                    groupIndex++
                }
            }
        }
        return groupIndex
    }

    private fun rebuild(keepExpandedState: Boolean) {
        // Passing null ignores the saved map for this build only; it is not cleared.
        val expandedStates = if (keepExpandedState) expandedStates else null
        groups = buildGroups(items, expandedStates)
        notifyDataSetChanged()
    }

    private fun collapseGroup(node: TreeNode<P, C>, position: Int, propagate: Boolean) {
        // A closed node is left alone, so repeated clicks cannot remove its rows twice.
        if (!node.isUpdating) {
            return
        }
        node.isUpdating = false
        expandedStates[node.parent!!] = false
        val children = node.children
        if (!children.isNullOrEmpty()) {
            val sizeBefore = children.size
            // Removes from the last child back to the first so earlier indices stay put. For
            // example, position 3 with two children removes row 5, then row 4.
            for (count in sizeBefore - 1 downTo 0) {
                groups.removeAt(position + count + 1)
            }
            notifyItemRangeRemoved(position + 1, sizeBefore)
        }
        if (propagate) {
            listener?.onGroupCollapsed(toGroupIndex(position))
        }
    }

    private fun expandGroup(node: TreeNode<P, C>, position: Int, propagate: Boolean) {
        if (node.isUpdating) {
            return
        }
        node.isUpdating = true
        expandedStates[node.parent!!] = true
        val children = node.children
        if (!children.isNullOrEmpty()) {
            // Inserts in order after the group row: position 3 with children [x, y] puts x at 4
            // and y at 5.
            children.forEachIndexed { i, group ->
                groups.add(position + i + 1, group)
            }
            notifyItemRangeInserted(position + 1, children.size)
        }
        if (propagate) {
            listener?.onGroupExpanded(toGroupIndex(position))
        }
    }

    internal
    /**
     * Replaces the source items and rebuilds every row. By default, groups toggled earlier keep
     * their state.
     */
    open fun setData(items: List<P>, keepExpandedState: Boolean = true) {
        this.items = items
        rebuild(keepExpandedState)
    }

    override fun getItemCount(): Int = groups.size

    override fun getItemViewType(position: Int): Int {
        val node = groups[position]
        return when {
            // isExpanded rows get a type from their group index. Rows that are neither isExpanded
            // nor isCollapsed are children and also pass their index within the group. The
            // remaining rows use getGroupViewType. The defaults are 0, 1 and 2.
            node.isExpanded -> getGroupItemViewType(toGroupIndex(position))
            !node.isCollapsed -> getChildViewType(toGroupIndex(position), countChildrenBefore(position))
            else -> getGroupViewType()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ItemBinder<*> -> {
                if (position > groups.size) {
                    throw IllegalStateException("Trying to bind item out of bounds")
                } else {
                    val node = groups[position]
                    if (node.isExpanded) {
                        val pv: PV = holder as PV
                        if (pv.canToggle()) {
                            pv.bindClick()
                        }
                        // Keeps the holder's flag in step with the node's open state, so the next
                        // click toggles the right way even on a recycled holder.
                        pv.expanded = node.isUpdating
                        val binder = holder as ItemBinder<P>
                        binder.bind(node.parent!!, position)
                    } else if (node.isCollapsed) {
                        val binder = holder as ItemBinder<P>
                        binder.bind(node.parent!!, position)
                    } else {
                        val binder = holder as ItemBinder<C>
                        binder.bind(node.data!!, position)
                    }
                }
            }
        }
    }

    abstract fun createGroupViewHolder(parent: ViewGroup, viewType: Int): PV
    abstract fun createChildViewHolder(parent: ViewGroup, viewType: Int): CV

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View type 0 and the type from getGroupViewType get a group holder with the expand
        // listener; any other type goes to createChildViewHolder.
        if (viewType == 0 || viewType == getGroupViewType()) {//Type обычной группы
            val holder = createGroupViewHolder(viewGroup, viewType)
            holder.setExpandListener(object : GroupExpandListener {

                override fun onGroupCollapsed(position: Int) {
                    // The position is the holder's bindingAdapterPosition. NO_POSITION means the
                    // holder is not tied to a row, so the click is dropped.
                    if (position != RecyclerView.NO_POSITION) {
                        collapseGroupAt(position)
                    }
                }

                override fun onGroupExpanded(position: Int) {
                    if (position != RecyclerView.NO_POSITION) {
                        expandGroupAt(position)
                    }
                }
            })
            holder.adapter = this
            return holder
        } else {//Дочерняя группа
            val holder = createChildViewHolder(viewGroup, viewType)
            holder.adapter = this
            return holder
        }
    }
}
