/*
 * Shows the unit list in a RecyclerView and turns each row action into a presenter call, a pushed
 * screen or an activity event. The presenter pushes data back through showUnits. That call fills
 * the adapter, keeps up to fifteen units in the saved view state, and sends a search label with
 * the unit count to the registered TextCallback. Search text from showText is kept in a field, so
 * it also reaches an adapter created later in onCreateView. onCreateView must run before
 * showUnits, setRefreshing, updateEmptyHint or the event listener, because all of them use binding
 * or unitsAdapter.
 */
package app.units2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.dialogs.DialogUtils
import app.driver.assignment.DriverAssignmentController
import app.list.ItemClickListener
import app.list.SwipeBackgroundDecorator
import app.list.hide
import app.list.setViewsVisible
import app.list.show
import app.navigation2.showNavigationAppsChooser
import app.main.visibility.ContentVisibilityController
import app.model.UnitModel
import app.navigation.ControllerEvent
import app.navigation.EventListener
import app.navigation.LoadingView
import app.navigation.ScreenMessages
import app.navigation.TextCallback
import app.navigation.ViewStateFragment
import app.navigation.dispatchEvent
import app.ui.binding.UnitsListBinding
import app.ui.share.ItemActionListener
import app.unit.commands.UnitCommandsFragment
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon_local_1504.R
import java.util.Locale
import monitoring.MonitoringCardController
import monitoring.MonitoringController
import unitcard.UnitCardConfigurationController
import lannenia.VideoSettingsFragment

/**
 * When shouldPrefetch is true, createPresenter marks the presenter's initial load as done, if the
 * presenter is a UnitListPresenter.
 */
class UnitsFragment(private val shouldPrefetch: Boolean = false) : ViewStateFragment<UnitsView, UnitListPresenter2, UnitsSaveState>(), UnitsView, ScreenMessages {

    /**
     * Blocks a second details screen from opening until setFiltersVisible (with an attached
     * activity) or showEmpty clears it.
     */
    private var actionPending = false
    /**
     * Receives the search label built by getSearchLabel after each load or list update.
     */
    private var resultListener: TextCallback? = null
    lateinit var unitsAdapter: UnitsListAdapter
    /** The card's search text, kept for the adapter of each view (the card may send it before the view is made). */
    private var query: String? = null
    private var selectionMode = false
    /**
     * Set by hideProgress and cleared by any row action button. showUnits shows the promo only
     * while it is true.
     */
    private var dataLoaded = false
    private lateinit var binding: UnitsListBinding
    /**
     * setRefreshing does nothing while this is false.
     */
    private var isActive = true
    /**
     * Built on first use. It stays null if no activity is attached at that moment.
     */
    private val swipeHelper = lazy {
        activity?.let {
            ItemTouchHelper(SwipeBackgroundDecorator(it, unitsAdapter, R.color.background_neutral, R.drawable.ic_delete_from_list))
        }
    }

    /**
     * While loading, swipe handling is detached from the list. It is attached again once loading
     * ends. The early return keeps binding from being read when there is no view.
     */
    override fun setLoading(enabled: Boolean) {
        if (view == null) return
        selectionMode = enabled
        if (enabled) getSwipeHelper()?.attachToRecyclerView(null) else getSwipeHelper()?.attachToRecyclerView(binding.unitsRecyclerView)
    }

    override fun showEmptyState() {
        // The first choice refreshes the presenter and the second stops it.
        activity?.let {
            DialogUtils.showTwoChoiceDialog(
                it,
                "Add new units?",
                { presenter.refresh() },
                { presenter.stop() })
        }
    }

    fun setFiltersVisible(show: Boolean) {
        if (activity != null) actionPending = false
        if (show) {
            // Sends the label with a zero count first, then starts a forced load and a retry.
            getSearchLabel(0)?.let { resultListener?.accept(it) }
            presenter.loadUnits(true)
            presenter.onRetry()
        }
    }

    // Reloads the list after these controller events
    override val listener = object : EventListener {
        // Shows progress and empties the adapter, so the next showUnits refills the list from
        // scratch.
        override fun onEvent(event: ControllerEvent) {
            if (event is UnitCardConfigurationController.BackEvent || event == ContentVisibilityController.DefaultBackPressHandler || event == DriverAssignmentController.DismissListener) {
                setRefreshing(true)
                unitsAdapter.clear()
            }
        }
    }

    override fun showEmpty() {
        actionPending = false
    }

    override fun setCallback(callback: TextCallback) {
        this.resultListener = callback
    }

    override fun onLoadingChanged(isLoading: Boolean) {
        // Forces a full load only when the adapter holds no items. The isLoading argument is not
        // used.
        presenter.loadUnits(unitsAdapter.itemCount == 0)
        getSearchLabel(0)?.let { resultListener?.accept(it) }
    }

    override fun setPostfix(postfix: String) {
        super.setPostfix(postfix)
    }

    override fun moveTo(lat: Double, lng: Double) {
        val activity: MainActivity? = activity as? MainActivity
        // A null activity is passed on unchanged when the host is not a MainActivity.
        showNavigationAppsChooser(activity, lat, lng, 0)
    }

    override fun onNewViewStateInstance() {
        presenter.loadUnits()
        getSearchLabel(0)?.let { resultListener?.accept(it) }
    }

    override fun hideProgress() {
        dataLoaded = true
    }

    override fun showText(query: String) {
        // Stored so onCreateView can apply the filter if the adapter does not exist yet.
        this.query = query
        if (::unitsAdapter.isInitialized) unitsAdapter.getFilter().filter(query)
    }

    override fun showUnits(units: List<UnitModel>, navigateToSelectedUnit: Boolean) {
        // The "no units" hint is switched only when no filter text is active. An empty filtered
        // result leaves the hint as it was.
        if (unitsAdapter.query.isNullOrEmpty()) setViewsVisible(units.isEmpty(), binding.noUnitsHint)
        unitsAdapter.unitListPresenter = presenter
        // The promo needs both a non-empty list and a finished load.
        unitsAdapter.setHasPromo(units.isNotEmpty() && dataLoaded)
        unitsAdapter.setUnits(units)
        binding.unitsRecyclerView.invalidate()
        // Keeps at most the first 15 units, copied into a new list: 40 units save indices 0 to 14,
        // and 7 units save all 7.
        getViewState()?.setUnits(ArrayList(units.subList(0, if (units.size > 15) 15 else units.size)))
        getSearchLabel(units.size)?.let { resultListener?.accept(it) }
        // Tells the monitoring controller the units have arrived, so it can move to the selected
        // unit.
        if (navigateToSelectedUnit) {
            val activity: MainActivity? = activity as? MainActivity
            activity?.getControllerCache()?.dispatch(MonitoringController.UnitsLoaded)
        }
    }

    override fun onMessage(message: String?) {
        // The card's field may gain focus back (a recreated window) before this list's presenter is made;
        // nothing is loaded then, and the presenter tags no search before units load.
        presenter?.onSearchChanged(message)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        binding = UnitsListBinding.inflate(inflater, container, false)
        val itemClickListener = object : ItemClickListener<UnitModel> {
            override fun onItemClick(item: UnitModel, v: View, requestCode: Int) {
                // The request code identifies the row menu entry. Any other code counts as a plain
                // row tap and opens unit details.
                when (requestCode) {
                    R.id.itemBuildTrack -> presenter.onUnitClick(item)
                    R.id.itemMakeReport -> presenter.onUnitsSelected(listOf(item.id))
                    R.id.itemNavigationApps -> {
                        presenter.onLocationChanged(item.position?.lat, item.position?.lng)
                    }
                    R.id.copyCoordinates -> {
                        // Uses a fixed US locale with seven decimals, so 55.7558 becomes
                        // "55.7558000" whatever the device locale.
                        val latStr = String.format(Locale.US, "%.7f", item.position?.lat)
                        val lngStr = String.format(Locale.US, "%.7f", item.position?.lng)
                        presenter.onQueryChanged("$latStr, $lngStr")
                    }
                    R.id.itemShareLocation -> {
                        presenter.deleteUnits(longArrayOf(item.id))
                    }
                    R.id.itemVideoOptions -> {
                        presenter.onUnitMenu(item)
                        val channels = item.videoSettings
                        // The video settings screen opens only for units that have video settings.
                        if (channels != null) {
                            val activity = activity as MainActivity
                            activity.pushController(VideoSettingsFragment(item.id, channels))
                        }
                    }
                    R.id.itemSendCommand -> {
                        presenter.onUnitDeleted(item)
                        val activity = activity as MainActivity
                        activity.pushController(UnitCommandsFragment(longArrayOf(item.id)))
                    }
                    R.id.itemAssignDriver -> {
                        val activity = activity
                        if (activity is MainActivity) {
                            activity.pushController(DriverAssignmentController(item))
                        }
                    }
                    R.id.itemEditUnit -> {
                        presenter.onUnitSelected(item)
                    }
                    else -> {
                        // A second tap while a details screen is pending is ignored. The flag is
                        // set before the event is dispatched.
                        if (isActionPending) return
                        isActionPending = true
                        val activity = activity
                        if (activity != null) {
                            activity.dispatchEvent(MonitoringController.ShowUnitDetails(
                                item.id,
                                item.name,
                                item
                            ))
                        }
                    }
                }
            }
        }
        val actionListener = object : ItemActionListener {
            // Each action clears dataLoaded, which hides the promo until hideProgress runs again.
            override fun onDeleteClicked() {
                dataLoaded = false
                presenter.start()
            }

            override fun onOpenClicked() {
                dataLoaded = false
                presenter.onResume()
                presenter.onDetach()
            }

            override fun onShareClicked() {
                dataLoaded = false
                presenter.onResume()
            }
        }
        unitsAdapter = UnitsListAdapter(binding.unitsRecyclerView, itemClickListener, actionListener, this)
        // Applies search text that arrived before this view was created.
        query?.let { unitsAdapter.getFilter().filter(it) }
        // Stable IDs let the list match rows to unit ids across updates.
        unitsAdapter.setHasStableIds(true)
        with(binding) {
            (unitsRecyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            unitsRecyclerView.itemAnimator = null
            unitsRecyclerView.layoutManager = LinearLayoutManager(root.context)
            unitsRecyclerView.adapter = unitsAdapter
            unitsRecyclerView.setHasFixedSize(true)
            // Lets the pool for view type 0 keep any number of recycled rows.
            unitsRecyclerView.recycledViewPool.setMaxRecycledViews(0, Int.MAX_VALUE)
            unitsRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Any scroll state change hides the soft keyboard.
                    hideKeyboardIfShown()
                }
            })
            unitsAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                // Fires only on whole-data changes, and reports the adapter's current item count
                // to the monitoring card.
                override fun onChanged() {
                    super.onChanged()
                    activity?.dispatchEvent(MonitoringCardController.ItemsChangedEvent(unitsAdapter.itemCount))
                }
            })
        }
        return binding.root
    }

    override fun setRefreshing(refreshing: Boolean) {
        if (!isActive) return
        val activity: MainActivity? = activity as? MainActivity
        // Tags the progress bar state with this fragment's class, so the controller knows which
        // screen sent it.
        activity?.getControllerCache()?.dispatch(MonitoringController.OnChangeProgressBarState(
            refreshing,
            UnitsFragment::class
        ))
        // Hides the empty hint while refreshing, so it does not show over a loading list.
        if (refreshing) binding.noUnitsHint.hide()
    }

    override fun createPresenter(): UnitListPresenter2 {
        // Takes the presenter from the activity holder instead of creating a new one.
        val presenter = mainActivityHolder.unitListPresenter()
        if (shouldPrefetch) (presenter as? UnitListPresenter)?.markInitialLoadDone()
        return presenter
    }

    override fun createViewState(): UnitsSaveState {
        return UnitsSaveState()
    }

    /**
     * Changes visibility only on a change of state: a visible hint hides once count is above zero,
     * and a hidden hint shows when count is 0.
     */
    fun updateEmptyHint(count: Int) {
        with(binding.noUnitsHint) {
            if (visibility == View.VISIBLE) {
                if (count != 0) hide()
            } else if (count == 0) show()
        }
    }

    override fun setErrorVisible(show: Boolean) {
        super<UnitsView>.setErrorVisible(show)
    }

    /**
     * Public access to the pending flag, used by the row tap guard.
     */
    var isActionPending: Boolean
        get() = actionPending
        set(value) {actionPending = value}

    /**
     * Returns null when no activity is attached. Otherwise it formats the count into the search
     * string resource.
     */
    fun getSearchLabel(count: Int): String? {
        return activity?.let {
            String.format(it.resources.getString(R.string.search_among_units), count)
        }?.let {
            // A zero count is left out of the label
            if (count == 0) it.replace("0", "")
            else it
        }
    }

    /**
     * Reading the lazy value creates the helper on the first call.
     */
    private fun getSwipeHelper() = swipeHelper.value
}
