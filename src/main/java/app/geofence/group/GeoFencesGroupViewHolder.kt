/*
 * Binds one GeoFenceItem row in a grouped geofence list and turns taps into calls on the adapter's
 * listener. A row tap moves the adapter's shared selectedPosition and refreshes the affected rows.
 * The more button and a long press post an analytics event and open a context menu whose options
 * depend on the item and the adapter state. bind must run before any click handler, since the
 * handlers read the item it stores.
 */
package app.geofence.group

import android.view.MenuItem
import android.view.View
import app.di2.ViewInjector
import app.dialogs.showGeofenceMenu
import app.failure.Failure
import app.list.getColorCompat
import app.list.getDimensionPx
import app.list.setInvisible
import app.list.show
import app.model.GeoFenceItem
import app.tree.GroupViewHolder
import app.ui.binding.GeofenceItemBinding2
import app.usecase.Either
import app.usecase2.PostAnalyticsEvent
import com.jalberix.wialon.App
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon_local_1504.R
import javax.inject.Inject

class GeoFencesGroupViewHolder(
    private val groupsAdapter: GeofenceGroupsAdapter,
    private val itemBinding: GeofenceItemBinding2
) :
    GroupViewHolder<GeoFenceItem>(itemBinding.root) {

    /**
     * Set by bind; reading it before the first bind throws, because it is lateinit.
     */
    lateinit var item: GeoFenceItem

    @Inject
    lateinit var analyticsPostEvent: PostAnalyticsEvent

    val menu: ViewInjector by lazy {
        createMenuBuilder()
    }

    init {
        // Reading menu here builds the injector from the app component on first use, before any
        // listener can fire.
        menu.inject(this)
        itemBinding.container.setOnClickListener(::onRowClick)
        itemBinding.moreButton.setOnClickListener(::onMenuButtonClick)
        itemBinding.root.setOnLongClickListener(::onMenuLongClick)
    }

    private fun onRowClick(view: View) {
        // When the tapped row differs from the selected one, the old and new rows are both
        // refreshed so bind repaints their backgrounds. For example, with row 2 selected, tapping
        // row 5 refreshes rows 2 and 5 and stores 5. The listener is called even when the same row
        // is tapped again.
        if (groupsAdapter.selectedPosition != adapterPosition) {
            groupsAdapter.notifyItemChanged(groupsAdapter.selectedPosition)
            groupsAdapter.selectedPosition = adapterPosition
            groupsAdapter.notifyItemChanged(groupsAdapter.selectedPosition)
        }
        groupsAdapter.listener?.onGeoFenceClick(item, groupsAdapter.selectedPosition)
    }

    private fun onMenuButtonClick(view: View) {
        analyticsPostEvent
            .withEvent(AnalyticsEvent("geofence_menu_open", "type", "button"))
            .execute(::ignoreClickResult)
        showContextMenu()
    }

    private fun onMenuLongClick(view: View): Boolean {
        analyticsPostEvent
            .withEvent(AnalyticsEvent("geofence_menu_open", "type", "longtap"))
            .execute(::ignoreLongClickResult)
        showContextMenu()
        // Returning true consumes the long press.
        return true
    }

    private fun createMenuBuilder(): ViewInjector {
        val appComponent = App.fromContext(containerView.context).getAppComponent()
        return appComponent
            .viewInjectorBuilder()
            .build()
    }

    private fun showContextMenu() {
        // isEditable comes from checkedStates keyed by resourceId and is false when the key is
        // absent. Copy is offered only when item.type equals 3, and the description entry only for
        // a non-empty description.
        showGeofenceMenu(
            view = containerView,
            hasDescription = item.description?.isNotEmpty() ?: false,
            visible = item.isVisible,
            isEditable = groupsAdapter.checkedStates[item.resourceId] ?: false,
            canCreateNotification = groupsAdapter.selectionMode,
            canCopy = item.type == 3
        ) {
            onMenuItemSelected(it)
        }
    }

    private fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // Each menu id maps to one listener call. With no listener, or with an id not listed,
        // nothing happens, and true is returned in every case.
        when (menuItem.itemId) {
            R.id.itemEditGeofence -> groupsAdapter.listener?.onOpenGeoFenceForm(item)
            R.id.itemCreateNotification -> groupsAdapter.listener?.onOpenNotificationSettings(item)
            R.id.itemCopyGeofence -> groupsAdapter.listener?.onOpenGeoFenceEditor(item)
            R.id.itemShowDescription -> groupsAdapter.listener?.onCreateGeoFence(item)
            R.id.itemMakeVisibility -> groupsAdapter.listener?.onShowGeoFence(item)
            R.id.itemDelete -> groupsAdapter.listener?.onDeleteGeoFence(item)
        }
        return true
    }

    override fun bind(item: GeoFenceItem, position: Int) {
        this.item = item
        itemBinding.geofenceTextView.text = item.name
        // With an icon, loadIcon gets it together with iconRes and the list image size in pixels;
        // without one, the iconRes drawable is set directly.
        if (item.icon != null) {
            itemBinding.unitIconImageView.loadIcon(
                item.icon,
                item.iconRes,
                getDimensionPx(containerView.context, R.dimen.default_list_item_image_size)
            )
        } else {
            itemBinding.unitIconImageView.setImageDrawable(
                itemBinding.root.context.getDrawable(item.iconRes)
            )
        }
        // The marker is reset first because holders are reused, then shown only for items that are
        // not visible.
        itemBinding.invisibleImageView.setInvisible()
        if (!item.isVisible) {
            itemBinding.invisibleImageView.show()
        }

        // The background follows the adapter's selectedPosition, which onRowClick updates before
        // it refreshes rows.
        if (position == groupsAdapter.selectedPosition) {
            itemBinding.container.setBackgroundColor(
                containerView.context.getColorCompat(R.color.background_row_active)
            )
        } else {
            itemBinding.container.setBackgroundColor(
                containerView.context.getColorCompat(R.color.background_row)
            )
        }
    }

    private fun ignoreClickResult(result: Either<Failure, Unit>) {
    }

    private fun ignoreLongClickResult(result: Either<Failure, Unit>) {
    }
}
