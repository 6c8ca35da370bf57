package app.tree

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.list.ItemBinder

/**
 * Адаптер для отображения групп и элементов. Поддерживает разворачивание.
 * Внутри может содержать в себе как обычные [GroupViewHolder] типо группы, которые необходимо отобразить,
 * так и [NodeViewHolder], которые могут быть раскрыты
 */
abstract class ExpandableGroupAdapter<P : TreeParent<C>, C, PV : NodeViewHolder<P, C>,
        CV : GroupViewHolder<C>> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val EXPANDED_STATES_KEY = "group_recycler_adapter_expanded_states"
    }

    private var listener: GroupExpandListener? = null

    private var groups: MutableList<TreeNode<P, C>> = mutableListOf()
    private var items: List<P> = emptyList()

    /**
     * Keyed by the item itself, so a state survives setData only for new items equal to the old
     * ones.
     */
    private val expandedStates: MutableMap<P, Boolean> = mutableMapOf()

    /**
     * Функция, позволяющая получить определить тип ViewHolder'a для обычной группы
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
     * Функция, позволяющая определить тип ViewHolder'a для групп, наследующих класс [NodeViewHolder]
     */
    open fun getGroupItemViewType(groupIndex: Int): Int = 0

    /**
     * Hands out the live row list, not a copy; changing it skips the notify calls.
     */
    fun getGroups(): MutableList<TreeNode<P, C>> {
        return groups
    }

    private fun buildGroups(
        items: List<P>,
        expandedStates: Map<P, Boolean>?
    ): MutableList<TreeNode<P, C>> {
        val nodes = ArrayList<TreeNode<P, C>>()
        val trailingNodes = ArrayList<TreeNode<P, C>>()
        for (item in items) {
            // Childless items are collected and appended last. Example: A (2 children, expanded),
            // B (none), C (1 child, collapsed) yields A, a1, a2, C, B.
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
            // With no saved map, or an empty one, each item starts from item.isExpandable().
            if (!expandedStates.isNullOrEmpty()) {
                expanded = expandedStates[item] ?: expanded
            }
            if (expanded) {
                // updating is the node's expanded flag for collapseGroup, expandGroup and
                // onBindViewHolder.
                node.isUpdating = true
                nodes.addAll(node.children)
            }
        }
        nodes.addAll(trailingNodes)
        return nodes
    }

    /**
     * Функция, позволяющаяя скрыть (свернуть) контейнер
     */
    protected fun collapseGroupAt(position: Int) {
        if (position >= 0 && position < groups.size) {
            val node = groups[position]
            collapseGroup(node, position, true)
        }
    }

    /**
     * Функция, позволяющаяя раскрыть (развернуть) контейнер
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
        if (position == 0) {
            return 0
        }
        var offset = 0
        // Counts rows after the nearest earlier node with expanded set. For G0, c, c, G1, c:
        // position 2 gives 1, position 4 gives 0.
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
            // Number of nodes with expanded set from 0 through position, minus one; for G0, c, c,
            // G1, c position 4 gives 1.
            for (i in 0..position) {
                if (groups[i].isExpanded) {
                    groupIndex++
                }
            }
        }
        return groupIndex
    }

    private fun rebuild(keepExpandedState: Boolean) {
        val expandedStates = if (keepExpandedState) expandedStates else null
        groups = buildGroups(items, expandedStates)
        // Whole-list refresh, so rows are not animated individually after setData.
        notifyDataSetChanged()
    }

    private fun collapseGroup(node: TreeNode<P, C>, position: Int, propagate: Boolean) {
        // Keeps a repeated collapse from removing rows of the following node.
        if (!node.isUpdating) {
            return
        }
        node.isUpdating = false
        expandedStates[node.parent!!] = false
        val children = node.children
        if (!children.isNullOrEmpty()) {
            val sizeBefore = children.size
            // Walks from the last child down so earlier indices stay valid. Node at 3 with 2
            // children: removes 5, then 4, reports 2 rows from 4.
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
        // Keeps a repeated expand from inserting the children twice.
        if (node.isUpdating) {
            return
        }
        node.isUpdating = true
        expandedStates[node.parent!!] = true
        val children = node.children
        if (!children.isNullOrEmpty()) {
            children.forEachIndexed { i, group ->
                groups.add(position + i + 1, group)
            }
            notifyItemRangeInserted(position + 1, children.size)
        }
        if (propagate) {
            listener?.onGroupExpanded(toGroupIndex(position))
        }
    }

    /**
     * Функция для записи объектов в адаптер. Сбор списка групп происходит в функции [buildGroups]
     */
    open fun setData(items: List<P>, keepExpandedState: Boolean = true) {
        // keepExpandedState false only skips the saved map in this build; the map keeps its
        // entries.
        this.items = items
        rebuild(keepExpandedState)
    }

    override fun getItemCount(): Int = groups.size

    override fun getItemViewType(position: Int): Int {
        val node = groups[position]
        return when {
            // Nodes with expanded set use the group item type, nodes with neither flag are
            // children, everything else the plain group type.
            node.isExpanded -> getGroupItemViewType(toGroupIndex(position))
            !node.isCollapsed -> getChildViewType(toGroupIndex(position), countChildrenBefore(position))
            else -> getGroupViewType()
        }
    }

    /**
     * Функция бинда объекта к ViewHolder'y
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ItemBinder<*> -> {
                if (position > groups.size) {
                    throw IllegalStateException("Trying to bind item out of bounds")
                } else {
                    val node = groups[position]
                    if (node.isExpanded) {
                        val pv: PV = holder as PV
                        // The click listener is attached only when the holder reports
                        // isExpandable.
                        if (pv.isExpandable) {
                            pv.setupClickListener()
                        }
                        // Copies node state into the holder so a recycled holder drops the
                        // previous row's flag.
                        pv.isExpanded = node.isUpdating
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

    /**
     * Создание ViewHolder'a для одной из видов групп адаптера. В полседствии необходимо переписать в нужных View,
     * если это обычный элемент и хотим получить контейнер через который будет отображать дочерние элементы, то следует наследоваться
     * от класса [NodeViewHolder]
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only view type 0 gets createGroupViewHolder and the expand listener; every other type,
        // including 2 from getGroupViewType, uses createChildViewHolder.
        if (viewType == 0) {//Type обычной группы
            val holder = createGroupViewHolder(viewGroup, viewType)
            holder.expansionListener = object : GroupExpandListener {

                override fun onGroupCollapsed(position: Int) {
                    // NO_POSITION comes during removal or pending updates; nothing is changed
                    // then.
                    if (position != RecyclerView.NO_POSITION) {
                        collapseGroupAt(position)
                    }
                }

                override fun onGroupExpanded(position: Int) {
                    if (position != RecyclerView.NO_POSITION) {
                        expandGroupAt(position)
                    }
                }
            }
            holder.parentAdapter = this
            return holder
        } else {//Дочерняя группа
            val holder = createChildViewHolder(viewGroup, viewType)
            holder.adapter = this
            return holder
        }
    }
}
