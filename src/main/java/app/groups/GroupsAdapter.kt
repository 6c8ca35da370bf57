/*
 * Feeds an expandable list of groups and their units, keeping both the full list and the filtered
 * one. setItems stores the groups and either submits them directly or, while a search query is
 * set, reruns the name filter, which publishes its result through submitItems. When showPromo is
 * set, a placeholder group takes position 0 with its own view type, so onCreateViewHolder builds
 * the promo card there. Swiping removes a group locally and asks the presenter to delete it.
 */
package app.groups

import android.view.LayoutInflater
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.RecyclerView
import app.list.Swipeable
import app.model.GroupInfo
import app.model.UnitModel
import app.tree.ComposeGroupAdapter
import app.ui.binding.ItemGroupBinding
import app.ui.binding.PromoCustomizableUnitCardBinding
import app.ui.share.ItemActionListener
import app.ui.share.LinkViewHolder

class GroupsAdapter(
    private val onClickListener: OnGroupItemClickListener,
    private val promoUnitCardListener: ItemActionListener,
    private val groupsController: GroupsFragment,
) : ComposeGroupAdapter<GroupInfo, UnitModel, GroupItemViewHolder, UnitItemViewHolder>(), Filterable, Swipeable {

    lateinit var groupsPresenter: GroupsPresenter
    /**
     * Set by the filter on each run, so setItems can tell whether new data must pass through the
     * filter again.
     */
    var filterQuery: CharSequence? = null
        private set
    private var visibleGroups: List<GroupInfo> = listOf()
    private var allGroups: List<GroupInfo> = listOf()

    var showPromo: Boolean = false

    private val filter: Filter = object : Filter() {

        // Runs off the main thread, as Android Filter does. A null or empty query returns every
        // group; otherwise only groups whose name contains the query, ignoring case, are kept,
        // e.g. "tr" keeps "Trucks" and "Petrol".
        override fun performFiltering(charSequence: CharSequence?): FilterResults {
            filterQuery = charSequence
            val filterResults = FilterResults()
            if (charSequence == null || charSequence.isEmpty()) {
                filterResults.values = allGroups
                filterResults.count = allGroups.size
                return filterResults
            }
            val filteredList = mutableListOf<GroupInfo>()
            allGroups.forEach { group ->
                if (group.name.lowercase()
                        .contains(charSequence.toString().lowercase())
                ) {
                    filteredList.add(group)
                }
            }
            filterResults.values = filteredList
            filterResults.count = filteredList.size
            return filterResults
        }

        override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
            val values = filterResults.values
            // Only a non-empty list whose first element is a GroupInfo is accepted; an empty
            // result yields an empty visible list, and the controller gets the count for its empty
            // hint.
            visibleGroups = if (values is List<*> && values.isNotEmpty() && values[0] is GroupInfo) {
                @Suppress("UNCHECKED_CAST")
                values as List<GroupInfo>
            } else {
                listOf()
            }
            submitItems(visibleGroups)
            groupsController.updateEmptyHint(visibleGroups.size)
        }
    }

    // Prepends the promo item when the promo card is shown
    private fun submitItems(groups: List<GroupInfo>, preserveExpansionState: Boolean = true) {
        if (showPromo) {
            val promoItem = mutableListOf<GroupInfo>()
            // The placeholder with id -1 only reserves position 0; getGroupItemViewType maps that
            // position to the promo view type.
            promoItem.add(GroupInfo(-1L, "", null))
            promoItem.addAll(groups)
            super.setData(promoItem, preserveExpansionState)
        } else {
            super.setData(groups, preserveExpansionState)
        }
    }

    override fun getGroupItemViewType(position: Int): Int {
        // Position 0 is the promo row only while showPromo is true; every other row keeps the base
        // adapter's type.
        return if (showPromo && position == 0) {
            42
        } else super.getGroupItemViewType(position)
    }

    fun setItems(groups: List<GroupInfo>, preserveExpansionState: Boolean = true) {
        allGroups = groups
        // Without a query the groups go straight to the list; with one, the filter is rerun and
        // publishResults submits the matching subset.
        if (filterQuery == null || filterQuery!!.isEmpty()) {
            visibleGroups = groups
            submitItems(groups, preserveExpansionState)
        } else {
            filter.filter(filterQuery)
        }
    }

    override fun onSwiped(position: Int) {
        // The group is dropped from the full list before the presenter is told, so the row
        // disappears at once; an unknown id leaves the list as it was, but removeGroup is still
        // called.
        val groupId = getItemId(position)
        val mutableGroups = allGroups.toMutableList()
        mutableGroups.find { it.id == groupId }
            ?.let { group -> mutableGroups.remove(group) }
        setItems(mutableGroups)
        groupsPresenter.removeGroup(groupId)
    }

    override fun createChildViewHolder(
        childViewGroup: ViewGroup,
        viewType: Int
    ): UnitItemViewHolder {
        return UnitItemViewHolder(
            ComposeView(childViewGroup.context),
            groupsPresenter,
            onClickListener
        )
    }

    override fun createGroupViewHolder(
        parentViewGroup: ViewGroup,
        viewType: Int
    ): GroupItemViewHolder {
        return GroupItemViewHolder(
            ItemGroupBinding.inflate(
                LayoutInflater.from(parentViewGroup.context),
                parentViewGroup,
                false
            ),
            groupsPresenter,
            onClickListener
        )
    }

    override fun getItemId(position: Int): Long {
        // A node marked expanded or collapsed reports its parent group's id, any other node its
        // own data id; both are asserted non-null.
        return if (getGroups()[position].isExpanded or getGroups()[position].isCollapsed) {
            getGroups()[position].parent!!.id
        } else {
            val item = getGroups()[position].data
            return item!!.id
        }
    }

    override fun getFilter(): Filter {
        return filter
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Promo card shown above the groups
            42 -> {
                // Each promo action first forwards to the outer listener, then hides the promo and
                // resubmits allGroups with expansion kept, which also reapplies any active query.
                LinkViewHolder(
                    PromoCustomizableUnitCardBinding.inflate(
                        LayoutInflater.from(viewGroup.context),
                        viewGroup,
                        false
                    ),
                    object : ItemActionListener {
                        override fun onDeleteClicked() {
                            promoUnitCardListener.onDeleteClicked()
                            showPromo = false
                            setItems(allGroups, true)
                        }

                        override fun onShareClicked() {
                            promoUnitCardListener.onShareClicked()
                            showPromo = false
                            setItems(allGroups, true)
                        }

                        override fun onOpenClicked() {
                            promoUnitCardListener.onOpenClicked()
                            showPromo = false
                            setItems(allGroups, true)
                        }
                    },
                )
            }

            // View type 2 builds group rows here; any other type falls through to the base
            // adapter.
            2 -> createGroupViewHolder(viewGroup, viewType)
            else -> {
                super.onCreateViewHolder(viewGroup, viewType)
            }
        }
    }

    /**
     * Callbacks from both row kinds: unit rows send an action id, 0 for a plain click, and group
     * rows send the chosen menu item with the group's unit ids and id.
     */
    interface OnGroupItemClickListener {
        fun onUnitAction(unit: UnitModel, actionId: Int)
        fun onGroupMenuItemClick(menuItem: MenuItem, unitIds: List<Long>, groupId: Long?)
    }
}
