/*
 * Shows a scrollable list of geofences, each row with an icon, a name and a count of its units,
 * inside a view-state fragment whose presenter comes from mainActivityHolder. The fragment keeps
 * an initial zone list, taken from its constructor or restored from saved state, and hands it to
 * the presenter when loading changes or on retry. The presenter answers through showZones, which
 * replaces the adapter's rows, and through setEmptyVisible. A tap on a row sends that row's
 * geofence and its units back to the presenter. Back taps on the toolbar are throttled.
 */
package app.dashboard2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.list.formatNumber
import app.list.getDimensionPx
import app.list.setViewsVisible
import app.model.GeoFenceItem
import app.model.UnitModel
import app.navigation.ViewStateFragment
import app.ui.binding.DashboardGeofencesBinding
import app.ui.binding.GeofenceItemBinding
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon_local_1504.R

class DashboardFragment : ViewStateFragment<DashboardView, DashboardPresenter, DashboardViewState>,
    DashboardView {
    companion object
    /**
     * Created in onCreateView, so it is null until the view exists; the safe call in showZones
     * makes earlier calls do nothing.
     */
    private var adapter: ZoneAdapter? = null
    /**
     * Zones given to this screen, not the rows on display; the adapter keeps its own copy of what
     * is shown.
     */
    private var zones: List<Pair<GeoFenceItem,List<UnitModel>>> = emptyList()

    constructor(items: List<Pair<GeoFenceItem, List<UnitModel>>>) : super() {
        this.zones = items
    }

    /**
     * Leaves zones empty until onRestoreViewState fills them from the saved bundle.
     */
    constructor(args: Bundle) : super()

    private lateinit var binding: DashboardGeofencesBinding

    /**
     * Time of the last back tap that was let through; 0 lets the first tap pass.
     */
    private var lastBackClickTime = 0L
    private val backClickIntervalMs = 1000L

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup,
                              savedInstanceState: Bundle?): View {

        // The root is not attached here because onCreateView returns it for the framework to
        // attach.
        binding = DashboardGeofencesBinding.inflate(inflater, container, false)
        binding.toolbar.setNavigationOnClickListener(::onBackClicked)

        adapter = ZoneAdapter()
        binding.recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        binding.recyclerView.adapter = adapter

        // The bottom inset is read once, when the view is created.
        binding.root.setPadding(0, 0, 0, MainActivity.bottomInset)

        return binding.root
    }

    // Ignores repeated back clicks that come within the interval
    private fun onBackClicked(v: View?) {
        val now = System.currentTimeMillis()
        // With an accepted tap at 5000 ms, a tap at 5800 is dropped (800 is not above 1000), and
        // one at 6100 passes (1100); a gap of exactly 1000 is also dropped.
        if (now - lastBackClickTime > backClickIntervalMs) {
            lastBackClickTime = now
            activity?.onBackPressed()
        }
    }

    override fun createPresenter(): DashboardPresenter {
        return mainActivityHolder.dashboardPresenter()
    }

    override fun createViewState(): DashboardViewState {
        return DashboardViewState()
    }

    override fun setErrorVisible(visible: Boolean) {
        super.setErrorVisible(visible)
    }

    override fun showEmpty() {
        super.showEmpty()
    }

    /**
     * Only the List type is checked at runtime, so the bundle must hold GeoFenceItem and UnitModel
     * pairs under "geoFences".
     */
    @Suppress("UNCHECKED_CAST")
    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
        val serializable = savedViewState.getSerializable("geoFences")
        zones = serializable as List<Pair<GeoFenceItem, MutableList<UnitModel>>>
    }

    /**
     * Sends the stored zones on; the presenter draws them, starts polling and subscribes to unit
     * updates.
     */
    override fun onLoadingChanged(loading: Boolean) {
        presenter.updateZones(zones)
    }

    fun onRetry() {
        presenter.updateZones(zones)
    }

    override fun setEmptyVisible(visible: Boolean) {
        setViewsVisible(visible, binding.noUnitsTextView)
    }

    /**
     * true makes the presenter reload and subscribe to unit updates; false unsubscribes.
     */
    override fun setLoadingVisible(visible: Boolean) {
        presenter.setUpdatesEnabled(visible)
    }

    override fun showZones(zones: List<Pair<GeoFenceItem, List<UnitModel>>>) {
        adapter?.setItems(zones)
    }

    inner class ZoneAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * This name hides the fragment's zones field inside the adapter.
         */
        private val zones: MutableList<Pair<GeoFenceItem, List<UnitModel>>> = ArrayList()
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ZoneViewHolder {
            return ZoneViewHolder(GeofenceItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }

        /**
         * Copies into the adapter's own list, so later changes to the caller's list do not reach
         * the rows; every row is then rebound.
         */
        fun setItems(zones: List<Pair<GeoFenceItem, List<UnitModel>>>) {
            this.zones.clear()
            this.zones.addAll(zones)
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return zones.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as? ZoneViewHolder)?.bind(zones[position])
        }

        /**
         * The click listener is set once per holder and reads zone when tapped, so a recycled
         * holder reports the item it is bound to now.
         */
        inner class ZoneViewHolder(private val binding: GeofenceItemBinding) : RecyclerView.ViewHolder(binding.root) {
            init {
                binding.root.setOnClickListener(::onItemClicked)
            }
            private fun onItemClicked(v: View?) {
                presenter.onZoneClicked(zone)
            }
            /**
             * Set by bind before the row is shown.
             */
            lateinit var zone: Pair<GeoFenceItem, List<UnitModel>>

            fun bind(item: Pair<GeoFenceItem, List<UnitModel>>) {
                this.zone = item
                // With a non-null icon, loadIcon gets the icon, iconRes and the list image size in
                // pixels; without one, the drawable for iconRes is set directly.
                if (item.first.icon != null) {
                    binding.unitIconImageView.loadIcon(
                        item.first.icon,
                        item.first.iconRes,
                        getDimensionPx(binding.root.context, R.dimen.default_list_item_image_size)
                    )
                }
                else {
                    binding.unitIconImageView.setImageDrawable(binding.root.context.getDrawable(item.first.iconRes))
                }
                binding.titleTextView.text = item.first.name
                // The count is the size of the units list in the pair.
                binding.unitsCountTextView.text = formatNumber(item.second.size)
            }
        }
    }
}
