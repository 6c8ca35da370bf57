/*
 * Binds one geofence group row in an expandable tree list and routes its clicks to the owning
 * adapter. Binding shows the name and member count, shows the arrow and hidden-state icon only
 * when the group has members, and matches the arrow and title color to the expansion state. A row
 * click moves the adapter's single selected position and refreshes both the old and new rows, then
 * notifies the listener. The overflow button opens a popup menu whose choices go to the same
 * listener, and item must be set by bind before either click path runs.
 */
package app.geofence.group

import android.view.MenuItem
import android.view.View
import app.dialogs.showGeofenceGroupMenu
import app.list.formatNumber
import app.list.getColorCompat
import app.list.hide
import app.list.show
import app.model.GeoFenceItem
import app.tree.NodeViewHolder
import app.ui.binding.ItemGeofencesGroupBinding
import com.jalberix.wialon_local_1504.R

class GroupViewHolder(
        private val groupsAdapter: GeofenceGroupsAdapter,
        private val itemBinding: ItemGeofencesGroupBinding
) :
    NodeViewHolder<GeoFencesGroupModel, GeoFenceItem>(itemBinding.root) {

    lateinit var item: GeoFencesGroupModel
    /**
     * Ids of the bound group's geofences; whether the list is empty decides if the row can show an
     * arrow.
     */
    private var unitIds: List<Long> = ArrayList()

    init {
        itemBinding.moreButton.setOnClickListener { view -> showPopupMenu(this, view) }
    }

    /**
     * Also called from bind, so a recycled row never keeps the arrow or colors of a group it
     * showed before.
     */
    override fun onExpansionToggled(expanded: Boolean, animated: Boolean) {
        val context = itemView.context
        if (expanded) {
            itemBinding.arrowImageView.setImageResource(R.drawable.arrow_expanded_color_primary)
            itemBinding.dateTextView.setTextColor(context.getColorCompat(R.color.colorPrimary))
        } else {
            itemBinding.arrowImageView.setImageResource(R.drawable.arrow_collapsed)
            itemBinding.dateTextView.setTextColor(context.getColorCompat(R.color.text_default))
        }
    }

    override fun bind(parent: GeoFencesGroupModel, position: Int) {
        parent.let {
            this.item = it
            this.unitIds = it.geoFencesIds
            itemBinding.dateTextView.text = it.name
            // For a group with 12 members this shows the localized geofences label, a colon, and
            // then 12 formatted as a number.
            val pointsAmount = containerView.context.getString(R.string.geofences) + ": " + formatNumber(it.geoFencesIds.size)
            itemBinding.unitsAmountTextView.text = pointsAmount
            itemBinding.unitIconImageView.hide()
            if (unitIds.isNotEmpty()) {
                itemBinding.arrowImageView.show()
                if (item.isVisible) {
                    itemBinding.invisibleImageView.hide()
                } else {
                    itemBinding.invisibleImageView.show()
                }
                onExpansionToggled(isExpanded)
            } else {
                itemBinding.arrowImageView.hide()
                itemBinding.invisibleImageView.hide()
                // Empty groups are always drawn collapsed, whatever the tree's expansion state is.
                onExpansionToggled(false)
            }
        }
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        if (groupsAdapter.selectedPosition != adapterPosition) {
            // Update the old selected item
            groupsAdapter.notifyItemChanged(groupsAdapter.selectedPosition)

            // Getting the position of the newly selected item
            groupsAdapter.selectedPosition = adapterPosition

            // Update the newly selected item
            groupsAdapter.notifyItemChanged(groupsAdapter.selectedPosition)
        }
        // The listener is notified even when the already selected row is clicked again.
        groupsAdapter.listener?.onGroupClick(item, groupsAdapter.selectedPosition)
    }

    companion object {
        private fun showPopupMenu(holder: GroupViewHolder, view: View) {
            // Description needs non-empty text, notifications need at least one child, and the
            // checkbox defaults to unchecked when the adapter has no entry for this resource.
            val descriptionEnabled = !holder.item.description.isNullOrEmpty()
            val createNotificationEnabled = holder.item.children.isNotEmpty()
            val isVisible = holder.item.isVisible
            val isChecked = holder.groupsAdapter.checkedStates[holder.item.resourceId]
                ?: false
            val container = holder.containerView
            showGeofenceGroupMenu(container, descriptionEnabled, createNotificationEnabled, isVisible, isChecked, holder.groupsAdapter.selectionMode)
            {
                return@showGeofenceGroupMenu onMenuItemClick(holder, it)
            }
        }

        /**
         * Each handled id triggers one listener call; the description item calls the
         * create-in-group callback and the edit item calls the add-to-group one. True is returned
         * even for unmatched ids, so every click counts as handled.
         */
        private fun onMenuItemClick(holder: GroupViewHolder, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.itemShowDescription -> {
                    holder.groupsAdapter.listener?.onCreateGeoFenceInGroup(holder.item)
                }

                R.id.itemEditGeofence -> {
                    holder.groupsAdapter.listener?.onAddGeoFenceToGroup(holder.item)
                }

                R.id.itemCreateNotification -> {
                    holder.groupsAdapter.listener?.onOpenGroupNotificationSettings(holder.item)
                }

                R.id.itemMakeVisibility -> {
                    holder.groupsAdapter.listener?.onHideGroup(holder.item)
                }

                R.id.itemDelete -> {
                    holder.groupsAdapter.listener?.onDeleteGroup(holder.item)
                }

            }
            return true
        }
    }
}
