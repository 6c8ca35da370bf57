/*
 * Keeps the shown list in the units field, which the second constructor seeds, showUnits replaces,
 * and onSaveViewState and onRestoreViewState carry across a view rebuild. category is set the same
 * ways; it picks the title and is what the presenter is asked to load and follow. Row taps and
 * popup-menu picks both reach onUnitAction through one ItemClickListener and are told apart by the
 * code passed: 0 for a tap, the menu item id otherwise. showUnitCount, finishLoading and
 * showEmptyState return early while there is no view, since binding only exists once onCreateView
 * has run.
 */
package app.dashboard3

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
import app.model.UnitModel
import app.navigation.ViewStateFragment
import app.navigation.dispatchEvent
import app.navigation2.showNavigationAppsChooser
import app.ui.binding.DashboardUnitsBinding
import app.ui.binding.UnitDashboardItemBinding
import app.unit.commands.UnitCommandsFragment
import app.unitdetails.UnitDetailsController
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.support.views.SearchView
import com.jalberix.wialon_local_1504.R
import lannenia.VideoSettingsFragment
import monitoring.MonitoringController
import unitstatus.UnitStatusCategory
import java.util.Locale

/**
 * The units of one status category of the dashboard (online, moving, ...): a searchable list whose
 * rows open the unit's details or its menu. The passed units show first; the presenter then keeps
 * the list in step with unit updates while the screen is visible.
 */
class UnitsDashboardFragment : ViewStateFragment<UnitMenuView, UnitMenuPresenter, UnitMenuState>, UnitMenuView {
    /**
     * Assigned in onCreateView, so reading it before the first view is made throws.
     */
    private lateinit var binding: DashboardUnitsBinding
    private var category: UnitStatusCategory? = null
    private var units: List<UnitModel>? = null
    /**
     * Row index to bring to the top of the list; null once used or when none was asked for.
     */
    private var scrollTarget: Int? = null
    private var adapter: UnitsAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Set when a tap starts opening a unit's details and cleared by setLoadingVisible; taps in
     * between are ignored.
     */
    private var busy = false
    /**
     * Time of the last accepted toolbar back tap, in System.currentTimeMillis milliseconds.
     */
    private var lastClickTime = 0L

    /**
     * With this constructor, category and units stay null until onRestoreViewState sets them, so
     * the title falls back to the units tab and the presenter calls that need a category are
     * skipped.
     */
    constructor(args: Bundle) : super(args)

    constructor(category: UnitStatusCategory?, units: MutableList<UnitModel>, scrollTarget: Int?) {
        this.category = category
        this.units = units
        this.scrollTarget = scrollTarget
    }

    override fun createPresenter(): UnitMenuPresenter = mainActivityHolder.unitMenuPresenter()

    override fun createViewState() = UnitMenuState()

    override fun showUnits(units: List<UnitModel>) {
        this.units = units
        adapter?.replaceItems(units)
        // Only the first list after construction scrolls to the row the caller asked for.
        val target = scrollTarget ?: return
        scrollTarget = null
        // Posted so the scroll runs after the current pass, once the replaced items can be laid
        // out; offset 0 puts the target row at the top edge.
        binding.recyclerView.post { layoutManager?.scrollToPositionWithOffset(target, 0) }
    }

    override fun showUnitCount(count: Int) {
        if (view == null) return
        binding.counterTextView.show()
        binding.counterTextView.text = formatNumber(count)
    }

    override fun finishLoading() {
        if (view == null) return
        binding.toolbar.title = categoryTitle()
    }

    override fun showOnMap(lat: Double, lon: Double) {
        // An activity that is null or not a MainActivity is passed on as null.
        showNavigationAppsChooser(activity as? MainActivity, lat, lon, 0)
    }

    override fun showEmptyState(isEmpty: Boolean) {
        if (view == null) return
        setViewsVisible(isEmpty, binding.noUnitsTextView)
    }

    override fun setLoadingVisible(visible: Boolean) {
        super.setLoadingVisible(visible)
        // Visible: reload the category and follow unit updates; hidden: stop following.
        category?.let { presenter.setTypeEnabled(visible, it) }
        // Clears the tap guard set in onUnitAction so the next tap can open details again; skipped
        // while detached.
        if (activity != null) busy = false
    }

    override fun onLoadingChanged(isLoading: Boolean) {
        // Passes the units known so far, which stay null until the constructor, showUnits or a
        // restore has set them.
        category?.let { presenter.loadUnits(it, units) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        binding = DashboardUnitsBinding.inflate(inflater, container, false)
        binding.toolbar.title = categoryTitle()
        // Repeated back taps within a second are ignored.
        binding.toolbar.setNavigationOnClickListener {
            val now = System.currentTimeMillis()
            if (now - lastClickTime > CLICK_DEBOUNCE_MS) {
                lastClickTime = now
                activity?.onBackPressed()
            }
        }
        // Focusing the search reports how many units are listed, 0 when there are none yet.
        binding.unitsSearchView.setOnSearchFocusChangeListener { _, hasFocus ->
            if (hasFocus) presenter.onSearchUnits(units?.size ?: 0)
        }
        binding.unitsSearchView.setOnSearchQueryListener(object : SearchView.SearchQueryListener {
            override fun onQueryChanged(query: String) {
                // Filtering ends in the adapter's notifyFilteredCount, which updates the empty
                // message.
                adapter?.filter?.filter(query)
            }
        })

        adapter = UnitsAdapter(object : ItemClickListener<UnitModel> {
            override fun onItemClick(item: UnitModel, v: View, requestCode: Int) {
                onUnitAction(item, requestCode)
            }
        })
        layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = adapter
        // Shows the units already known at once, before the presenter sends any.
        units?.let { adapter?.replaceItems(it) }
        binding.root.setPadding(0, 0, 0, MainActivity.bottomInset)
        return binding.root
    }

    override fun onSaveViewState(view: View, outState: Bundle) {
        super.onSaveViewState(view, outState)
        outState.putParcelableArray(KEY_UNITS, units?.toTypedArray())
        // The category is saved as its ordinal, -1 for none, so reordering UnitStatusCategory
        // changes which category a saved number restores.
        outState.putInt(KEY_CATEGORY, category?.ordinal ?: -1)
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
        units = savedViewState.getParcelableArray(KEY_UNITS)?.map { it as UnitModel }
        // getOrNull turns -1, or an ordinal past the end, into a null category.
        category = UnitStatusCategory.entries.getOrNull(savedViewState.getInt(KEY_CATEGORY, -1))
    }

    private fun onUnitAction(item: UnitModel, actionId: Int) {
        when (actionId) {
            R.id.itemMakeReport -> presenter.showReport(listOf(item.id))
            R.id.itemShareLocation -> presenter.shareLocation(longArrayOf(item.id))
            R.id.itemBuildTrack -> presenter.trackUnit(item)
            R.id.itemEditUnit -> presenter.editUnit(item)
            // For example, latitude 52.52 and longitude 13.405 become "52.5200000, 13.4050000";
            // with no position each value is formatted as "null".
            R.id.copyCoordinates -> {
                // Locale.US keeps a dot as the decimal separator, seven decimals per value.
                presenter.copyCoordinates(String.format(Locale.US, "%.7f, %.7f", item.position?.lat, item.position?.lng))
            }
            R.id.itemNavigationApps -> presenter.openMaps(item.position?.lat, item.position?.lng)
            R.id.itemVideoOptions -> {
                presenter.showVideoOptions(item)
                // The presenter is told either way, but the settings screen opens only for units
                // that have videoSettings.
                item.videoSettings?.let { (activity as? MainActivity)?.pushController(VideoSettingsFragment(item.id, it)) }
            }
            R.id.itemSendCommand -> {
                presenter.sendCommand(item)
                (activity as? MainActivity)?.pushController(UnitCommandsFragment(longArrayOf(item.id)))
            }
            R.id.itemAssignDriver -> (activity as? MainActivity)?.pushController(DriverAssignmentController(item))
            else -> {
                // A plain tap opens the unit's details once; setLoadingVisible clears the guard.
                if (busy) return
                busy = true
                val screen = UnitDetailsController.Companion.Screen.UNITS_SCREEN
                // The first visible row goes with the event; 0 when there is no layout manager
                // yet.
                val position = layoutManager?.findFirstVisibleItemPosition() ?: 0
                activity.dispatchEvent(MonitoringController.ShowUnitDetails(item.id, item.name, item, screen, position))
            }
        }
    }

    /**
     * A null category, as after the Bundle constructor, falls to else and gives the units tab
     * title.
     */
    private fun categoryTitle(): String = getStringOrEmpty(
        when (category) {
            UnitStatusCategory.ONLINE -> R.string.online
            UnitStatusCategory.OFFLINE -> R.string.offline
            UnitStatusCategory.NO_MESSAGES -> R.string.dashboard_no_messages
            UnitStatusCategory.NO_CURRENT_DATA -> R.string.dashboard_no_actual_state
            UnitStatusCategory.DATA_DETERMINED_BY_LBS -> R.string.dashboard_lbs_detected_data
            UnitStatusCategory.STATIONARY_IGNITION_ON -> R.string.dashboard_stationary_ignition_on
            UnitStatusCategory.MOVING -> R.string.dashboard_moving
            UnitStatusCategory.STATIONARY -> R.string.dashboard_stationary
            UnitStatusCategory.VIDEO -> R.string.video
            else -> R.string.tab_units
        }
    )

    /**
     * Inner so that its rows can reach the controller's presenter and showEmptyState.
     */
    inner class UnitsAdapter(private val onItemClickListener: ItemClickListener<UnitModel>) :
        FilterableAdapter<UnitsAdapter.UnitViewHolder, UnitModel>() {

        // The empty message follows the filtered count, so a search without matches shows it too.
        override fun notifyFilteredCount(size: Int) = showEmptyState(size == 0)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UnitViewHolder {
            return UnitViewHolder(UnitDashboardItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }

        inner class UnitViewHolder(private val binding: UnitDashboardItemBinding) :
            RecyclerView.ViewHolder(binding.root), ItemBinder<UnitModel> {

            lateinit var item: UnitModel

            init {
                // A plain tap passes 0, which no menu id equals, so onUnitAction takes its else
                // branch and opens the details.
                binding.root.setOnClickListener { onItemClickListener.onItemClick(item, it, 0) }
                binding.root.setOnLongClickListener {
                    // The two menu triggers are logged under different labels, then open the same
                    // menu.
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
                // Both access bits are needed; a missing access level counts as none.
                val requiredAccessFlag = app.access.UnitAccessFlag.VIEW_BASIC_PROPS.bit or
                        // For example, a level that has only VIEW_BASIC_PROPS keeps just that bit
                        // after the and, which differs from both bits together, so hasTrack is
                        // false.
                        app.access.UnitAccessFlag.EXEC_REPORTS.bit
                // Reports are offered only while the unit has templates and no report is already
                // running; the unit counts as enabled only once it has a position.
                showUnitInfoMenu(
                    view = binding.root,
                    canSendCommand = item.hasCommands,
                    canCreateReport = item.hasReportTemplates && !presenter.isReportExecuting(),
                    isUnitEnabled = item.position != null,
                    hasTrack = ((item.userAccessLevel ?: 0L) and requiredAccessFlag) == requiredAccessFlag,
                    hasVideo = item.isVideoUnit
                ) { menuItem ->
                    onItemClickListener.onItemClick(item, binding.root, menuItem.itemId)
                    // Returning true marks the menu item as handled.
                    true
                }
            }

            override fun bind(item: UnitModel, position: Int) {
                // Kept for the click listeners set in init, which read the row's current unit.
                this.item = item
                binding.titleTextView.text = item.name
                // Falls back to the default car icon and passes 24 dp converted to pixels.
                binding.unitIconImageView.loadIcon(item.iconUrl, R.drawable.ic_car_default, dpToPx(24F))
            }
        }
    }

    companion object {
        private const val CLICK_DEBOUNCE_MS = 1000L
        private const val KEY_UNITS = "units"
        private const val KEY_CATEGORY = "category"
    }
}
