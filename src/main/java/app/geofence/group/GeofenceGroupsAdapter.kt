/*
 * Shows geofence groups and their geofences as expandable RecyclerView rows, and filters the
 * groups by name. setData keeps the full list in allItems. With no query it hands that list
 * straight to the base adapter; otherwise it runs the Filter. The Filter's publishResults stores
 * the matching groups in items2, passes them to the base adapter through applyItemsToAdapter, and
 * reports how many there are through onCountChanged. The caller must set query before each setData
 * or filter call, because both read it.
 */
package app.geofence.group

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import app.model.GeoFenceItem
import app.tree.ExpandableGroupAdapter
import app.ui.binding.GeofenceItemBinding2
import app.ui.binding.ItemGeofencesGroupBinding
import java.util.Locale

class GeofenceGroupsAdapter : ExpandableGroupAdapter<GeoFencesGroupModel, GeoFenceItem, GroupViewHolder, GeoFencesGroupViewHolder>(), Filterable {

    /**
     * Groups currently shown: either the full list or the last filter result.
     */
    private var items2: List<GeoFencesGroupModel> = emptyList()
    /**
     * Unfiltered list from the last setData; every filter pass starts from this list.
     */
    private var allItems: List<GeoFencesGroupModel> = emptyList()
    // Set on the main thread by the caller before each filter request, so setData reads the latest query.
    var query: CharSequence? = null

    var selectionMode: Boolean = false

    var checkedStates: MutableMap<Long, Boolean> = mutableMapOf()

    var listener: GroupActionListener? = null

    var onCountChanged: (Int) -> Unit = { }

    /**
     * -1 means no row is selected yet.
     */
    var selectedPosition: Int = -1

    // While a query is active, new items go through the filter instead of being shown directly.
    override fun setData(items: List<GeoFencesGroupModel>, canUpdate: Boolean) {
        allItems = items
        if (query.isNullOrEmpty()) {
            this.items2 = items
            super.setData(items, canUpdate)
        } else {
            filter.filter(query)
        }
    }

    override fun createGroupViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
        val binding = ItemGeofencesGroupBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return GroupViewHolder(this, binding)
    }

    override fun createChildViewHolder(parent: ViewGroup, viewType: Int): GeoFencesGroupViewHolder {
        val binding = GeofenceItemBinding2.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return GeoFencesGroupViewHolder(this, binding)
    }

    // Group rows are identified by the group's id, child rows by the geofence's id.
    override fun getItemId(position: Int): Long {
        // Rows that are expanded or collapsed count as group rows, and every other row counts as a
        // child row.
        return if (getGroups()[position].isExpanded || getGroups()[position].isCollapsed){
            (getGroups()[position].parent as GeoFencesGroupModel).id
        }else{
            (getGroups()[position].data as GeoFenceItem).id
        }
    }

    /**
     * Redraws the old row before moving the selection so that its highlight clears; for example,
     * select(3) after select(1) refreshes rows 1 and 3.
     */
    fun select(position: Int) {
        notifyItemChanged(selectedPosition)
        selectedPosition = position
        notifyItemChanged(position)
    }

    private val filter = object : Filter() {

        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val results = FilterResults()
            // A null or empty constraint returns the whole unfiltered list.
            if (constraint.isNullOrEmpty()) {
                results.values = allItems
                results.count = allItems.size
            } else {
                val filtered = mutableListOf<GeoFencesGroupModel>()
                for (group in allItems) {
                    // Only group names are matched, as a case-insensitive substring, so "north"
                    // matches "North Zone"; Locale.ROOT keeps the lowercasing the same whatever
                    // the device locale is.
                    if (group.name.lowercase(Locale.ROOT).contains(constraint.toString().lowercase(Locale.ROOT))) {
                        filtered.add(group)
                    }
                }
                results.values = filtered
                results.count = filtered.size
            }
            return results
        }

        override fun publishResults(
            charSequence: CharSequence,
            filterResults: FilterResults
        ) {
            // If the result is not a list, is empty, or does not start with a group, nothing is
            // shown, so a search with no matches shows an empty list and a count of 0.
            items2 = if (filterResults.values is List<*> &&
                (filterResults.values as List<*>).isNotEmpty() &&
                (filterResults.values as List<*>)[0] is GeoFencesGroupModel
            ) {
                @Suppress("UNCHECKED_CAST")
                filterResults.values as List<GeoFencesGroupModel>
            } else {
                emptyList()
            }
            applyItemsToAdapter(items2)
            // This is a count of groups, not of geofences.
            onCountChanged(items2.size)
        }
    }

    private fun applyItemsToAdapter(items: List<GeoFencesGroupModel>) {
        // Goes to super rather than this.setData, which would overwrite allItems with the
        // filtered subset and filter again.
        super.setData(items, true)
    }

    override fun getFilter(): Filter = filter

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // View type 2 gets a group row holder; every other type is left to the base adapter.
            2 -> {
                val binding = ItemGeofencesGroupBinding.inflate(
                    LayoutInflater.from(viewGroup.context),
                    viewGroup,
                    false
                )
                GroupViewHolder(this, binding)
            }

            else -> super.onCreateViewHolder(viewGroup, viewType)
        }
    }

    interface GroupActionListener {
        fun onGroupClick(item: GeoFencesGroupModel, position: Int)
        fun onAddGeoFenceToGroup(item: GeoFencesGroupModel)
        fun onGeoFenceClick(item: GeoFenceItem, position: Int)
        fun onShowGeoFence(item: GeoFenceItem)
        fun onOpenGeoFenceEditor(item: GeoFenceItem)
        fun onDeleteGroup(item: GeoFencesGroupModel)
        fun onCreateGeoFenceInGroup(item: GeoFencesGroupModel)
        fun onDeleteGeoFence(item: GeoFenceItem)
        fun onOpenGeoFenceForm(item: GeoFenceItem)
        fun onHideGroup(item: GeoFencesGroupModel)
        fun onCreateGeoFence(item: GeoFenceItem)
        fun onOpenGroupNotificationSettings(item: GeoFencesGroupModel)
        fun onOpenNotificationSettings(item: GeoFenceItem)
    }

}
