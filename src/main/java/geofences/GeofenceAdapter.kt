/*
 * Shows geofences in a filterable RecyclerView list, keeps one highlighted row and passes row
 * actions to a GeofenceActionListener. Each GeofenceViewHolder binds one GeoFenceItem and wires
 * its tap, long-tap and more-button handlers. It opens a popup menu whose options depend on the
 * item and on the adapter's visibilityMap and menuEnabled. A row tap updates selectedPosition and
 * rebinds the old and new rows so bind can recolor them. Opening the menu posts an analytics event
 * through the injected PostAnalyticsEvent, which is injected during construction so it is ready
 * before any holder uses it.
 */
package geofences

import android.content.Context
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.showGeofenceMenu
import app.list.FilterableAdapter
import app.list.ItemBinder
import app.list.getColorCompat
import app.list.getDimensionPx
import app.list.setInvisible
import app.list.show
import app.model.GeoFenceItem
import app.di2.ViewInjector
import app.ui.binding.GeofenceItemBinding2
import app.usecase.Either
import app.usecase2.PostAnalyticsEvent
import com.jalberix.wialon.App
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon_local_1504.R
import java.util.LinkedHashMap
import javax.inject.Inject

class GeofenceAdapter(
    context: Context
) : FilterableAdapter<GeofenceAdapter.GeofenceViewHolder, GeoFenceItem>() {

    /**
     * Receives selection and menu actions; when null, taps still move the highlight but the
     * actions themselves are dropped.
     */
    var listener: GeofenceActionListener? = null

    /**
     * Adapter position of the highlighted row; it starts as NO_POSITION, so no row is highlighted
     * until a row is tapped or updateSelection is called.
     */
    var selectedPosition = RecyclerView.NO_POSITION

    /**
     * Receives both filtered counts from notifyFilteredCount and positions from
     * notifyPositionSelected, so what the int means depends on which path called it.
     */
    var positionCallback: (Int) -> Unit = { }

    @Inject
    lateinit var analyticsPostEvent: PostAnalyticsEvent

    /**
     * Keyed by GeoFenceItem.resourceId; the stored flag is passed to the popup as isEditable, and
     * a missing key counts as false.
     */
    var visibilityMap: Map<Long, Boolean> = LinkedHashMap()

    /**
     * Passed to every row's popup as canCreateNotification.
     */
    var menuEnabled = false

    private fun buildComponent(context: Context): ViewInjector = App.fromContext(context)
        .getAppComponent()
        .viewInjectorBuilder()
        .build()
    /**
     * The delegate must be declared above init, because property initializers and init blocks run
     * in declaration order; if it were declared below, init would reach a delegate that is not yet
     * set.
     */
    private val component: ViewInjector by lazy { buildComponent(context) }

    init {
        component.inject(this)
    }

    /**
     * Passes the filtered item count on to positionCallback, the same callback that carries
     * selected positions.
     */
    override fun notifyFilteredCount(count: Int) {
        notifyPositionSelected(count)
    }

    fun notifyPositionSelected(position: Int) {
        positionCallback(position)
    }

    /**
     * Rebinds both the old and the new selected row so bind repaints their backgrounds; for
     * example, moving from 2 to 5 rebinds rows 2 and 5, and only row 5 gets the active color.
     */
    fun updateSelection(position: Int) {
        notifyItemChanged(selectedPosition)
        selectedPosition = position
        notifyItemChanged(selectedPosition)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GeofenceViewHolder {
        val binding = GeofenceItemBinding2.inflate(LayoutInflater.from(parent.context), parent, false)
        return GeofenceViewHolder(binding)
    }

    inner class GeofenceViewHolder(private val binding: GeofenceItemBinding2) :
        ItemBinder<GeoFenceItem>,
        RecyclerView.ViewHolder(binding.root) {
        lateinit var item: GeoFenceItem

        private fun onTapResult(event: Either<*, *>) { }

        private fun onLongTapResult(event: Either<*, *>) { }

        /**
         * Rebinding happens only when the tapped row differs from the current one, but the
         * listener is notified on every tap, including a repeat tap on the selected row.
         */
        private fun handleRowClick(adapter: GeofenceAdapter, holder: GeofenceViewHolder, view: View) {
            if (adapter.selectedPosition != holder.adapterPosition) {
                adapter.notifyItemChanged(adapter.selectedPosition)
                adapter.selectedPosition = holder.adapterPosition
                adapter.notifyItemChanged(adapter.selectedPosition)
            }
            adapter.listener?.selectGeofence(holder.item, adapter.selectedPosition)
        }

        /**
         * Logs a menu open with type "button", then shows the same popup that the long tap opens.
         */
        private fun handleMenuClick(adapter: GeofenceAdapter, holder: GeofenceViewHolder, view: View) {
            adapter.analyticsPostEvent
                .withEvent(AnalyticsEvent(ANALYTICS_OPEN_GEOFENCE, NAME_TYPE, VALUE_TYPE_BUTTON))
                .execute(::onTapResult)
            holder.showPopupMenu()
        }

        /**
         * Logs a menu open with type "longtap" and returns true so the long press is consumed.
         */
        private fun handleRowLongClick(adapter: GeofenceAdapter, holder: GeofenceViewHolder, view: View): Boolean {
            adapter.analyticsPostEvent
                .withEvent(AnalyticsEvent(ANALYTICS_OPEN_GEOFENCE, NAME_TYPE, VALUE_TYPE_LONGTAP))
                .execute(::onLongTapResult)
            holder.showPopupMenu()
            return true
        }

        /**
         * Maps the chosen menu entry to a single listener call; an unknown id does nothing, and
         * true is returned in every case.
         */
        private fun handleMenuItem(adapter: GeofenceAdapter, holder: GeofenceViewHolder, item: MenuItem): Boolean {
            val listener = adapter.listener
            when (item.itemId) {
                R.id.itemMakeVisibility -> listener?.changeVisibility(holder.item)
                R.id.itemShowDescription -> listener?.showDescription(holder.item)
                R.id.itemCopyGeofence -> listener?.copyGeofence(holder.item)
                R.id.itemCreateNotification -> listener?.createNotification(holder.item)
                R.id.itemDelete -> listener?.deleteGeofence(holder.item)
                R.id.itemEditGeofence -> listener?.editGeofence(holder.item)
            }
            return true
        }

        /**
         * The click listener is set on container and the long-click listener on root; each handler
         * receives the adapter and this holder explicitly.
         */
        init {
            binding.container.setOnClickListener { view -> handleRowClick(this@GeofenceAdapter, this, view) }
            binding.moreButton.setOnClickListener { view -> handleMenuClick(this@GeofenceAdapter, this, view) }
            binding.root.setOnLongClickListener { view -> handleRowLongClick(this@GeofenceAdapter, this, view) }
        }

        /**
         * Reads item, which bind sets, so it must not run before the first bind. Copying is
         * offered only when item.type equals 3.
         */
        private fun showPopupMenu() {
            showGeofenceMenu(
                view = binding.root,
                hasDescription = !item.description.isNullOrEmpty(),
                visible = item.isVisible,
                isEditable = visibilityMap[item.resourceId] ?: false,
                canCreateNotification = menuEnabled,
                canCopy = item.type == 3
            ) { itemMenu ->
                handleMenuItem(this@GeofenceAdapter, this, itemMenu)
            }
        }

        /**
         * The hidden marker is reset on every bind because recycled holders keep the previous
         * item's view state; it is shown only when isVisible is false. The background compares the
         * position argument with selectedPosition.
         */
        override fun bind(item: GeoFenceItem, position: Int) {
            this.item = item
            binding.geofenceTextView.text = item.name
            // With an icon, loadIcon also gets iconRes and the list image size in pixels; without
            // one, iconRes is drawn directly.
            if (item.icon != null) {
                binding.unitIconImageView.loadIcon(
                    item.icon,
                    item.iconRes,
                    getDimensionPx(binding.root.context, R.dimen.default_list_item_image_size)
                )
            } else {
                binding.unitIconImageView.setImageDrawable(binding.root.context.getDrawable(item.iconRes))
            }
            binding.invisibleImageView.setInvisible()
            if (!item.isVisible) {
                binding.invisibleImageView.show()
            }
            if (position == selectedPosition) {
                binding.container.setBackgroundColor(binding.root.context.getColorCompat(R.color.background_row_active))
            } else {
                binding.container.setBackgroundColor(binding.root.context.getColorCompat(R.color.background_row))
            }
        }
    }

    interface GeofenceActionListener {
        fun selectGeofence(item: GeoFenceItem, position: Int)
        fun changeVisibility(item: GeoFenceItem)
        fun showDescription(item: GeoFenceItem)
        fun editGeofence(item: GeoFenceItem)
        fun copyGeofence(item: GeoFenceItem)
        fun createNotification(item: GeoFenceItem)
        fun deleteGeofence(item: GeoFenceItem)
    }

    /**
     * Event name and parameter values for the menu-open analytics event; the "type" value
     * separates button opens from long-tap opens.
     */
    companion object {
        private const val ANALYTICS_OPEN_GEOFENCE = "geofence_menu_open"
        private const val NAME_TYPE = "type"
        private const val VALUE_TYPE_BUTTON = "button"
        private const val VALUE_TYPE_LONGTAP = "longtap"
    }
}
