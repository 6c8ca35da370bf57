/*
 * Displays a dashboard summary with two lists: unit status categories with their unit counts, and
 * at most three geofences with their unit counts. The presenter comes from mainActivityHolder and
 * is asked to load data whenever a new view state is created or loading changes. It pushes results
 * back through showStates and showGeoFences and then hides the progress bars. Tapping a row stores
 * that row's pair and asks the presenter to open it. A later controller event reopens the stored
 * pair with a scroll position.
 */
package app.dashboard

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.StateItemBinding
import app.ui.binding.SummaryBinding
import app.ui.binding.SummaryGeofenceItemBinding
import com.jalberix.wialon_local_1504.R
import app.list.formatNumber
import app.list.getDimensionPx
import app.list.hide
import app.list.setInvisible
import app.list.show
import app.model.GeoFenceItem
import app.model.UnitModel
import app.navigation.ControllerEvent
import app.navigation.EventListener
import app.navigation.ViewStateFragment
import androidx.core.view.ViewCompat
import app.prefs.ViewState
import unitstatus.UnitStatusCategory

/**
 * Only the default PANEL_STATES_GEOFENCES mode hides the status bar and shows the empty-panel hint
 * in onCreateView.
 */
class GeoFencesFragment(private val mode: Int = PANEL_STATES_GEOFENCES) :
    ViewStateFragment<GeoFencesView, GeoFencesPresenter, GeoFencesViewState>(),
    GeoFencesView {

    private var _binding: SummaryBinding? = null
    /**
     * Throws if read before onCreateView sets _binding, which is why several view callbacks return
     * early when view is null.
     */
    private val binding get() = _binding!!

    private var statesAdapter: StateAdapter? = null
    private var geoFencesAdapter: GeoFenceAdapter? = null

    /**
     * The last tapped state and geofence let controller events reopen the same list at a scroll
     * position; null means there is nothing to reopen.
     */
    private var selectedState: Pair<UnitStatusCategory?, List<UnitModel>>? = null
    private var selectedGeoFence: Pair<GeoFenceItem, List<UnitModel>>? = null

    override fun showEmpty() {
        super<GeoFencesView>.showEmpty()
    }

    /**
     * Nothing is shown here: a true value only reports dismissal to the presenter, and false does
     * nothing.
     */
    override fun setErrorVisible(visible: Boolean) {
        if (visible) {
            presenter.onDismiss()
        }
    }

    override fun hideGeoFences() {
        binding.geoFencesSection.hide()
    }

    override fun showStates(states: List<Pair<UnitStatusCategory?, List<UnitModel>>>) {
        statesAdapter?.setItems(states)
    }

    override fun hideStatesProgress() {
        view ?: return
        binding.statesProgressBar.hide()
    }

    override fun showGeoFences(geoFences: List<Pair<GeoFenceItem, List<UnitModel>>>) {
        view ?: return
        // The listener captures this call's full list, not just the three rows the adapter keeps,
        // and each call replaces the previous listener. Clearing selectedGeoFence makes a later
        // OpenGeoFenceUnits event do nothing.
        binding.showAllGeoFences.setOnClickListener {
            selectedGeoFence = null
            presenter.openGeoFences(geoFences)
        }
        geoFencesAdapter?.setItems(geoFences)
    }

    override fun hideGeoFencesProgress() {
        view ?: return
        binding.geoFencesProgressBar.hide()
    }

    /**
     * Each event reopens the stored selection with the event's first visible position; when no row
     * has been tapped yet, the event is dropped.
     */
    private val controllerEventListener = object : EventListener {
        override fun onEvent(controllerEvent: ControllerEvent) {
            when (controllerEvent) {
                is OpenMotionStateUnits -> {
                    if (selectedState == null) return
                    presenter.openState(
                        selectedState!!,
                        controllerEvent.firstVisibleItemPosition
                    )
                }
                is OpenGeoFenceUnits -> {
                    if (selectedGeoFence == null) return
                    presenter.openGeoFence(
                        selectedGeoFence!!,
                        controllerEvent.firstVisibleItemPosition
                    )
                }
            }
        }
    }

    override val listener: EventListener get() {
        return controllerEventListener
    }

    /**
     * Every attach calls setErrorVisible(true), so the presenter's onDismiss runs each time the
     * view attaches.
     */
    override fun onViewAttached(view: View) {
        super.onViewAttached(view)
        setErrorVisible(true)
    }

    override fun onNewViewStateInstance() {
        presenter.loadData()
    }

    override fun createPresenter(): GeoFencesPresenter {
        return mainActivityHolder.geoFencesPresenter()
    }

    override fun createViewState(): GeoFencesViewState {
        return GeoFencesViewState()
    }

    /**
     * The visible flag is not used. setupGeoFencesList builds a new GeoFenceAdapter, so the
     * geofence rows are empty until loadData delivers them again.
     */
    override fun onLoadingChanged(visible: Boolean) {
        setupStatesList()
        setupGeoFencesList()
        presenter.loadData()
    }

    override fun setLoadingVisible(visible: Boolean) {
        super<GeoFencesView>.setLoadingVisible(visible)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        _binding = SummaryBinding.inflate(inflater, container, false)
        // The states adapter must exist before setupStatesList assigns it to the list. If the
        // fragment has no activity yet, statesAdapter stays null and the list gets no adapter.
        setupStatesAdapter()
        setupStatesList()
        setupGeoFencesList()
        if (mode == PANEL_STATES_GEOFENCES) {
            // Hide statusbar for Unit panel
            binding.statusBar.setInvisible()
            // Show labels for empty Unit panel
            binding.noUnitHint.show()
        }

        return binding.root
    }

    /**
     * Fills the list with placeholder rows whose category is null. StateViewHolder.bind returns at
     * once for those rows, so they show the bare inflated layout and have no click listener until
     * showStates supplies real data.
     */
    private fun setupStatesAdapter() {
        val activity = activity ?: return

        // The pair is stored before the presenter opens it, so a later OpenMotionStateUnits event
        // reopens this same state.
        statesAdapter = StateAdapter(activity) { state ->
            selectedState = state
            presenter.openState(state)
        }

        val items = mutableListOf<Pair<UnitStatusCategory?, List<UnitModel>>>(
            Pair(null, emptyList()),
            Pair(null, emptyList()),
            Pair(null, emptyList()),
            Pair(null, emptyList()),
            Pair(null, emptyList()),
            Pair(null, emptyList()),
            Pair(null, emptyList()),
            Pair(null, emptyList()))

        if (ViewState.isRouteSearchReady) {
            // Adds a ninth placeholder row when ViewState.isRouteSearchReady is true.
            items.add(Pair(null, emptyList()))
        }

        statesAdapter?.setItems(items)
    }

    private fun setupStatesList() {
        binding.states.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

            adapter = statesAdapter
            // With nested scrolling off, the list does not scroll on its own, and the scrolling
            // parent that contains it handles the gesture.
            ViewCompat.setNestedScrollingEnabled(this, false)
        }
    }

    private fun setupGeoFencesList() {
        // The adapter is recreated on every call, and each new adapter starts with no items.
        geoFencesAdapter = GeoFenceAdapter { geoFence ->
            presenter.openGeoFence(geoFence)
            selectedGeoFence = geoFence
        }

        binding.geoFences.apply {
            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            adapter = geoFencesAdapter
            ViewCompat.setNestedScrollingEnabled(this, false)
        }
    }

    private class StateViewHolder(private val binding: StateItemBinding) : RecyclerView.ViewHolder(binding.root) {

        private var currentItem: Pair<UnitStatusCategory?, List<UnitModel>>? = null

        /**
         * Returns the width of count "0" glyphs at the given size and typeface. For example, if
         * "0" measures 20 px, a count of 4 gives 80 px.
         */
        private fun measureTextWidth(count: Int, fontSize: Float, typeface: Typeface): Int {
            val paint = Paint()
            paint.textSize = fontSize
            paint.typeface = typeface
            return (count * paint.measureText("0")).toInt()
        }

        fun bind(item: Pair<UnitStatusCategory?, List<UnitModel>>, onItemClick: (Pair<UnitStatusCategory?, List<UnitModel>>) -> Unit, isFinalItem: Boolean) {
            // Placeholder rows are left untouched, including the divider and the click listener.
            if (item.first == null) return
            val context = binding.root.context
            // The last row drops its bottom divider so no line sits below the list.
            if (isFinalItem) {
                binding.bottomDivider.hide()
            } else {
                binding.bottomDivider.show()
            }

            currentItem = item

            // These defaults stand when the when block matches nothing: an empty name and icon id
            // 0. The else branch then also sets the color id to 0.
            var stateName: String? = ""
            var stateIconId = 0
            var fontColorId = R.color.text_secondary

            // Maps each category to its label, icon and count color. OFFLINE, NO_MESSAGES and
            // NO_CURRENT_DATA keep the text_secondary default color.
            when (item.first) {
                UnitStatusCategory.ONLINE -> {
                    stateName = context?.getString(R.string.online)
                    stateIconId = R.drawable.ic_dashboard_online
                    fontColorId = R.color.text_success
                }
                UnitStatusCategory.OFFLINE -> {
                    stateName = context?.getString(R.string.offline)
                    stateIconId = R.drawable.ic_dashboard_offline
                }
                UnitStatusCategory.NO_MESSAGES -> {
                    stateName = context?.getString(R.string.dashboard_no_messages)
                    stateIconId = R.drawable.ic_dashboard_no_messages
                }
                UnitStatusCategory.NO_CURRENT_DATA -> {
                    stateName = context?.getString(R.string.dashboard_no_actual_state)
                    stateIconId = R.drawable.ic_dashboard_no_actual_state
                }
                UnitStatusCategory.DATA_DETERMINED_BY_LBS -> {
                    stateName = context?.getString(R.string.dashboard_lbs_detected_data)
                    fontColorId = R.color.text_warning
                    stateIconId = R.drawable.ic_dashboard_lbs_detected_data
                }
                UnitStatusCategory.STATIONARY_IGNITION_ON -> {
                    stateName = context?.getString(R.string.dashboard_stationary_ignition_on)
                    stateIconId = R.drawable.ic_dashboard_stationary_with_ignition_on
                    fontColorId = R.color.text_critical
                }
                UnitStatusCategory.MOVING -> {
                    stateName = context?.getString(R.string.dashboard_moving)
                    stateIconId = R.drawable.ic_dashboard_moving
                    fontColorId = R.color.text_success
                }
                UnitStatusCategory.STATIONARY -> {
                    stateName = context?.getString(R.string.dashboard_stationary)
                    stateIconId = R.drawable.ic_dashboard_stationary
                    fontColorId = R.color.text_critical
                }
                UnitStatusCategory.VIDEO -> {
                    stateName = context?.getString(R.string.video)
                    fontColorId = R.color.text_primary
                    stateIconId = R.drawable.ic_dashboard_video
                }
                else -> {
                    fontColorId = 0
                }
            }

            binding.icon.setImageDrawable(ContextCompat.getDrawable(context, stateIconId))
            binding.stateName.text = stateName
            // Reserves room for four bold text_xlarge digits, so counts up to 9999 line up across
            // rows.
            binding.unitCount.minWidth = measureTextWidth(4, context.resources.getDimension(R.dimen.text_xlarge), Typeface.DEFAULT_BOLD)
            binding.unitCount.text = formatNumber(item.second.size)
            binding.unitCount.setTextColor(ContextCompat.getColor(context, fontColorId))

            // The click hands back the whole pair, both the category and its units, so the
            // presenter gets the unit list directly.
            binding.root.setOnClickListener {
                onItemClick(item)
            }
        }
    }

    /**
     * Keeps its own copy of the rows, and setItems replaces that copy completely.
     */
    private class StateAdapter(
        private val context: Context,
        private val onItemClick: (state: Pair<UnitStatusCategory?, List<UnitModel>>) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val items = mutableListOf<Pair<UnitStatusCategory?, List<UnitModel>>>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StateViewHolder {
            val context = parent.context
            val view = StateItemBinding.inflate(LayoutInflater.from(context), parent, false)
            return StateViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is StateViewHolder) {
                // Only the last position is flagged, so that row hides its bottom divider.
                holder.bind(items[position], onItemClick, position == items.size - 1)
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        fun setItems(items: List<Pair<UnitStatusCategory?, List<UnitModel>>>) {
            this.items.clear()
            this.items.addAll(items)
            // Rebinds every row, because there is no per-item change tracking.
            notifyDataSetChanged()
        }
    }

    private class GeoFenceViewHolder(private val binding: SummaryGeofenceItemBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: Pair<GeoFenceItem, List<UnitModel>>, onItemClick: (Pair<GeoFenceItem, List<UnitModel>>) -> Unit, isFinalItem: Boolean) {
            val context = binding.root.context
            if (isFinalItem) {
                binding.bottomDivider.hide()
            } else {
                binding.bottomDivider.show()
            }

            // Rows whose geofence id is 0 are not clickable. The listener is cleared explicitly
            // because a recycled holder would otherwise keep the previous row's listener.
            if (item.first.id != 0L) {
                binding.root.setOnClickListener {
                    onItemClick(item)
                }
            } else {
                binding.root.setOnClickListener(null)
            }

            val iconResourceId = item.first.iconRes
            val icon = item.first.icon

            // When a geofence icon is present it is loaded with the resource id and the list-item
            // image size in pixels; otherwise only the resource drawable is shown.
            if (icon != null) {
                binding.geoFenceIcon.loadIcon(
                    icon,
                    iconResourceId,
                    getDimensionPx(context, R.dimen.default_list_item_image_size)
                )
            } else {
                binding.geoFenceIcon.setImageDrawable(context.getDrawable(iconResourceId))
            }
            binding.geoFenceName.text = item.first.name
            binding.unitCount.text = formatNumber(item.second.size)
            // Rows with units get the unit circle background and an arrow. Empty rows get a gray
            // circle and no arrow, but they still respond to taps when their id is nonzero.
            if (item.second.isNotEmpty()) {
                binding.geoFenceIcon.background = context.getDrawable(R.drawable.unit_icon_circle_background)
                binding.arrow.show()
            } else {
                binding.geoFenceIcon.background = context.getDrawable(R.drawable.gray_circle)
                binding.arrow.hide()
            }
        }
    }

    /**
     * Declared inner so setItems can reach the fragment's binding to toggle the section divider.
     */
    private inner class GeoFenceAdapter(
        private val onItemClick: (Pair<GeoFenceItem, List<UnitModel>>) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val items = mutableListOf<Pair<GeoFenceItem, List<UnitModel>>>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GeoFenceViewHolder {
            val itemView = SummaryGeofenceItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return GeoFenceViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is GeoFenceViewHolder) {
                holder.bind(items[position], onItemClick, position == items.size - 1)
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        fun setItems(items: List<Pair<GeoFenceItem, List<UnitModel>>>) {
            this.items.clear()
            // Only the first three geofences become rows, but the divider follows the full
            // incoming list. For example, five items give three rows with the divider shown, and
            // zero items hide it.
            this.items.addAll(items.take(3))

            if (items.isEmpty()) {
                binding.geoFencesDivider.hide()
            } else {
                binding.geoFencesDivider.show()
            }
            notifyDataSetChanged()
        }
    }

    companion object {
        const val PANEL_STATES_GEOFENCES = 0
    }

    /**
     * Carries the first visible row position that the event listener passes to
     * presenter.openState.
     */
    data class OpenMotionStateUnits(
        val firstVisibleItemPosition: Int
    ) : ControllerEvent

    /**
     * Carries the first visible row position that the event listener passes to
     * presenter.openGeoFence.
     */
    data class OpenGeoFenceUnits(
        val firstVisibleItemPosition: Int
    ) : ControllerEvent
}
