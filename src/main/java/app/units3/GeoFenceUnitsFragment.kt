/*
 * Shows the units of one geofence as a searchable list and turns taps and popup-menu choices on a
 * unit into presenter calls or new screens. The geofence and units come from the second
 * constructor or from restored state. onLoadingChanged and refreshUnits ask the presenter to load
 * units for the geofence, and the presenter answers through showUnits, which refills the adapter.
 * Search text filters the adapter, and the filtered count switches the empty-state text.
 * setLoadingVisible, onLoadingChanged and refreshUnits dereference geoFence with !!, so it must be
 * set before any of them runs.
 */
package app.units3

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.showUnitInfoMenu
import app.driver.assignment.DriverAssignmentController
import app.list.FilterableAdapter
import app.list.ItemBinder
import app.list.ItemClickListener
import app.list.dpToPx
import app.list.formatNumber
import app.list.setViewsVisible
import app.list.show
import app.navigation2.showNavigationAppsChooser
import app.model.GeoFenceItem
import app.model.UnitModel
import app.navigation.ViewStateFragment
import app.navigation.dispatchEvent
import app.unit.commands.UnitCommandsFragment
import app.unitdetails.UnitDetailsController
import app.ui.binding.DashboardUnitsBinding
import app.ui.binding.UnitDashboardItemBinding
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.support.views.SearchView
import com.jalberix.wialon_local_1504.R
import monitoring.MonitoringController
import lannenia.VideoSettingsFragment
import java.util.Locale

class GeoFenceUnitsFragment : ViewStateFragment<UnitsView, UnitsPresenter, UnitsPresenterState>, UnitsView {
    private lateinit var binding: DashboardUnitsBinding
    /**
     * Filled by the second constructor or by onRestoreViewState; it stays null if neither has run.
     */
    private var geoFence: GeoFenceItem? = null
    private var units: List<UnitModel>? = null
    /**
     * A list position applied once, on the first showUnits call, and then cleared.
     */
    private var scrollTarget: Int? = null
    var adapter: UnitsAdapter? = null
        private set

    var layoutManager: LinearLayoutManager? = null
        private set
    /**
     * Set to true when a row tap opens unit details. While it is true, further row taps are
     * ignored until setLoadingVisible resets it.
     */
    var busy = false
    /**
     * Starts at 0, so the first back tap always passes the debounce check.
     */
    private var lastClickTime = 0L
    private val CLICK_DEBOUNCE_MS = 1000L

    // ── Fragment args ──────────────────────────────────────────────────────────

    constructor(args: Bundle)

    /**
     * A null scrollTarget means the list is not scrolled after the first load.
     */
    constructor(geoFence: GeoFenceItem, units: List<UnitModel>, scrollTarget: Int?) {
        this.geoFence = geoFence
        this.units    = units
        this.scrollTarget = scrollTarget
    }

    // ── UnitsView callbacks ────────────────────────────────────────────────────

    override fun createPresenter() = mainActivityHolder.unitsPresenter()

    override fun createViewState() = UnitsPresenterState()

    /**
     * Returns early when no view exists, because binding is only assigned in onCreateView.
     */
    override fun showUnitCount(count: Int) {
        if (view == null) return
        binding.counterTextView.show()
        binding.counterTextView.text = formatNumber(count)
    }

    /**
     * The stored list is the one saved in onSaveViewState and counted on search focus.
     * scrollTarget is cleared before scrolling so later refreshes keep the user's position. The
     * scroll is posted so it runs after the RecyclerView has laid out the new items. For example,
     * a target of 12 puts row 12 at the top once, and the next showUnits call does not scroll.
     */
    override fun showUnits(units: List<UnitModel>) {
        this.units = units
        adapter?.replaceItems(units)
        if (scrollTarget != null) {
            val targetId = scrollTarget
            scrollTarget = null
            binding.recyclerView.post {
                layoutManager?.scrollToPositionWithOffset(targetId!!, 0)
            }
        }
    }

    override fun setLoadingVisible(loading: Boolean) {
        super.setLoadingVisible(loading)
        // Needs a non-null geoFence. Clearing busy lets row taps open details again once loading
        // changes while the fragment is attached.
        presenter.updateAddress(loading, geoFence!!)
        if (activity != null) busy = false
    }

    override fun setErrorVisible(visible: Boolean) {
        super.setErrorVisible(visible)
    }

    override fun showEmpty() {
        super.showEmpty()
    }

    override fun onLoadingChanged(loading: Boolean) {
        presenter.loadUnitsAtAddress(geoFence!!, units)
    }

    override fun hideProgress() {
        if (view == null) return
        // Uses "Units" as the title when no geofence is set.
        binding.toolbar.title = geoFence?.name ?: "Units"
    }

    override fun showMap(lat: Double, lng: Double) {
        // The safe cast gives null when the host activity is not a MainActivity.
        val mainActivity = activity as? MainActivity
        showNavigationAppsChooser(mainActivity, lat, lng, 0)
    }

    // ── View lifecycle ─────────────────────────────────────────────────────────

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        binding = DashboardUnitsBinding.inflate(inflater, container, false)

        // Ignores repeated back taps within CLICK_DEBOUNCE_MS.
        binding.toolbar.setNavigationOnClickListener {
            // Example: a tap at 5000 ms is accepted, a tap at 5800 ms is dropped because 800 is
            // not over 1000, and a tap at 6100 ms is accepted.
            val now = System.currentTimeMillis()
            if (now - lastClickTime > CLICK_DEBOUNCE_MS) {
                lastClickTime = now
                activity?.onBackPressed()
            }
        }

        binding.unitsSearchView.setOnSearchFocusChangeListener { _, hasFocus ->
            if (hasFocus) presenter.searchUnits(units?.size ?: 0)
        }
        binding.unitsSearchView.setOnSearchQueryListener(object : SearchView.SearchQueryListener {
            override fun onQueryChanged(query: String) {
                // The filter's result size comes back through notifyFilteredCount and sets the
                // empty-state text.
                adapter?.filter?.filter(query)
            }
        })

        adapter = UnitsAdapter(object : ItemClickListener<UnitModel> {
            override fun onItemClick(item: UnitModel, v: View, actionId: Int) {
                when (actionId) {
                    // listOfNotNull drops the null entry, so the presenter receives a one-element
                    // list holding item.id.
                    R.id.itemMakeReport     -> presenter.reportFromMenu(listOfNotNull(item.id, null))
                    R.id.itemShareLocation  -> presenter.shareLocation(longArrayOf(item.id))
                    R.id.itemBuildTrack     -> presenter.trackUnit(item)
                    R.id.itemEditUnit       -> presenter.editUnit(item)
                    R.id.copyCoordinates    -> {
                        // Locale.US keeps the decimal point regardless of device locale. Each
                        // coordinate has seven decimals, so 53.9 and 27.56 become "53.9000000,
                        // 27.5600000".
                        val text = String.format(Locale.US, "%.7f, %.7f", item.position?.lat, item.position?.lng)
                        presenter.copyCoordinates(text)
                    }
                    R.id.itemNavigationApps -> presenter.openMaps(item.position?.lat, item.position?.lng)
                    R.id.itemVideoOptions   -> {
                        presenter.openVideoOptions(item)
                        // The presenter is always told. The settings screen is pushed only when
                        // the unit has videoSettings.
                        item.videoSettings?.let { vs ->
                            (activity!! as MainActivity).pushController(VideoSettingsFragment(item.id, vs))
                        }
                    }
                    R.id.itemSendCommand    -> {
                        presenter.sendCommand(item)
                        (activity!! as MainActivity).pushController(UnitCommandsFragment(longArrayOf(item.id)))
                    }
                    R.id.itemAssignDriver   -> {
                        // Nothing happens if the host is not a MainActivity.
                        val mainActivity = activity as? MainActivity
                        if (mainActivity != null) {
                            mainActivity.pushController(DriverAssignmentController(item))
                        }
                    }
                    else -> {
                        // Handles plain row taps, which arrive with actionId 0, and any menu id
                        // not matched above. The first visible row position is sent with the event
                        // and falls back to 0 when there is no layout manager.
                        if (!busy) {
                            busy = true
                            val currentActivity = activity ?: return
                            val screen = UnitDetailsController.Companion.Screen.GEO_FENCES_SCREEN
                            val scrollPos = layoutManager?.findFirstVisibleItemPosition() ?: 0
                            currentActivity.dispatchEvent(MonitoringController.ShowUnitDetails(item.id, item.name, item, screen, scrollPos))
                        }
                    }
                }
            }
        })

        binding.recyclerView.apply {
            // Inside apply, this assignment sets the RecyclerView's own layoutManager. The
            // fragment's property is read back from it afterwards.
            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            adapter = this@GeoFenceUnitsFragment.adapter
        }

        // Bottom padding equal to MainActivity.bottomInset keeps the last rows reachable above the
        // bottom inset.
        binding.root.setPadding(0, 0, 0, MainActivity.bottomInset)
        layoutManager = binding.recyclerView.layoutManager as? LinearLayoutManager

        return binding.root
    }

    // ── State save/restore ─────────────────────────────────────────────────────

    override fun onRestoreViewState(view: View, savedInstanceState: Bundle) {
        super.onRestoreViewState(view, savedInstanceState)
        // A missing "units" key leaves units null. Both restored values replace whatever the
        // constructor set.
        units     = savedInstanceState.getParcelableArray("units")?.map { it as UnitModel }
        geoFence  = savedInstanceState.getParcelable("geoFence")
    }

    override fun onSaveViewState(view: View, outState: Bundle) {
        super.onSaveViewState(view, outState)
        // A null list is stored as a null array, which restores to null.
        outState.putParcelableArray("units", units?.toTypedArray())
        outState.putParcelable("geoFence", geoFence)
    }

    override fun showEmptyState(show: Boolean) {
        setViewsVisible(show, binding.noUnitsTextView)
    }

    fun refreshUnits() {
        presenter.loadUnitsAtAddress(geoFence!!, units)
    }

    // ── Adapter ────────────────────────────────────────────────────────────────

    inner class UnitsAdapter(private val onItemClickListener: ItemClickListener<UnitModel>) :
        FilterableAdapter<UnitsAdapter.UnitViewHolder, UnitModel>() {

        /**
         * Passes the filtered result size on, so the empty-state text follows search results
         * rather than the full list.
         */
        override fun notifyFilteredCount(size: Int) = updateNoUnits(size)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UnitViewHolder {
            val binding = UnitDashboardItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return UnitViewHolder(binding)
        }

        fun updateNoUnits(size: Int) {
            // The "no units" text is shown only for a count of exactly 0.
            showEmptyState(size == 0)
        }

        inner class UnitViewHolder(private val binding: UnitDashboardItemBinding) :
            RecyclerView.ViewHolder(binding.root), ItemBinder<UnitModel> {

            /**
             * Assigned in bind. The listeners set in init read it at click time, so a recycled
             * holder acts on the unit it currently shows.
             */
            lateinit var item: UnitModel

            init {
                // actionId 0 sends plain taps to the details branch of the fragment's click
                // handler.
                binding.root.setOnClickListener { onItemClickListener.onItemClick(item, it, 0) }
                binding.root.setOnLongClickListener {
                    // The two tracking labels tell a long press apart from a tap on the more
                    // button.
                    presenter.trackMenuOpen("longtap_status")
                    showPopupMenu()
                    true
                }
                binding.moreButton.setOnClickListener {
                    presenter.trackMenuOpen("button_status")
                    showPopupMenu()
                }
            }

            private fun showPopupMenu() {
                // hasTrack needs both bits in the unit's access level. A level holding only one of
                // them gives an and-result that differs from the combined mask, so tracking is
                // hidden. A null level counts as 0, which also gives false.
                val requiredAccessFlag = app.access.UnitAccessFlag.VIEW_BASIC_PROPS.bit or
                        app.access.UnitAccessFlag.EXEC_REPORTS.bit
                showUnitInfoMenu(
                    view = binding.root,
                    canSendCommand = item.hasCommands,
                    canCreateReport = item.hasReportTemplates && !presenter.isReportExecuting(),
                    isUnitEnabled = item.position != null,
                    hasTrack = ((item.userAccessLevel ?: 0L) and requiredAccessFlag) == requiredAccessFlag,
                    hasVideo = item.isVideoUnit
                ) { menuItem ->
                    onItemClickListener.onItemClick(item, binding.root, menuItem.itemId)
                    true
                }
            }

            override fun bind(item: UnitModel, position: Int) {
                // Stores the unit for the click listeners, then shows its name and its 24 dp icon,
                // with a default car drawable as the fallback.
                this.item = item
                binding.titleTextView.text = item.name
                binding.unitIconImageView.loadIcon(
                    source = item.iconUrl,
                    defaultImage = R.drawable.ic_car_default,
                    size = dpToPx(24F),
                )
            }
        }
    }

    companion object
}
