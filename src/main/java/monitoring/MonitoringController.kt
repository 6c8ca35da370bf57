/*
 * Hosts the monitoring screen, which places a map controller in one child router and a sliding-up
 * card stack in another, and keeps them in step with the presenter and the activity's track view
 * model. Dispatched ControllerEvents reach controllerListener and become map camera and marker
 * changes, card pushes and panel state changes. The units list and selectedUnitId are shared by
 * every place that rebuilds the unit markers. onCreateView must run first to build the routers and
 * register the map callbacks. onMapReady then sets the map padding and asks for units, and
 * showCardSettings configures the panel, whose initial state is applied after layout through post.
 */
package monitoring

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.bottomnav.setBottomNavigationVisible
import app.dialogs.showSnackbar
import app.groups.GroupsFragment
import app.main.RootController
import app.map.ClusterListener
import app.map.ClusterUnitsFragment
import app.map.MapEventListener
import app.map.MapReadyCallback
import app.map.MapReadyListener
import app.map.clustering.Cluster
import app.events.UnitEventType
import app.map.entities.UnitMarker
import app.model.NamedItem
import app.model.UnitModel
import app.navigation.BaseMvpView
import app.navigation.ControllerEvent
import app.navigation.EventListener
import app.navigation.ViewStateFragment
import app.navigation.dispatchEvent
import sensor.chart.SensorChartFragment
import app.track2.TrackPlayerParameters
import track.player.TrackPlayerController
import app.ui.binding.ControllerMonitoringBinding
import app.unitdetails.UnitTab as DetailsTab
import app.unitdetails.UnitDetailsController
import app.unitdetails.UnitDetailsController.Companion.Screen
import app.units2.UnitsFragment
import app.usecase.NaturalOrderComparator
import app.list.SlidingStateListener
import app.list.TimeMillis as Timestamp
import app.list.dpToPx
import app.list.hide
import app.list.getLightStatusBars as isLightStatusBars
import app.list.setLightStatusBars
import app.list.show
import app.viewmodel.track.TrackViewModel
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.jalberix.wialon.domain.entities.MonitoringCardSettingsDomain
import com.jalberix.wialon.domain.entities.TrackCardConfigurationDomain
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.support.views.SlidingUpLayout
import com.jalberix.wialon_local_1504.R
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import monitoring.MonitoringMapController.MapModes.MapState
import kotlin.reflect.KClass

class MonitoringController : ViewStateFragment<MonitoringView, MonitoringContract, MonitoringStateSaver>(), MonitoringView,
        ClusterListener, MapEventListener, ClusterUnitsFragment.UnitSelectListener, MapReadyCallback {

    /**
     * Set in onCreateView, either newly created or found in childRouter by the tag MONITORING_MAP,
     * so any use before onCreateView throws.
     */
    lateinit var monitoringMapController: MonitoringMapController

    /**
     * Router on mapContainer. setPopsLastView(false) keeps its single map root from being popped.
     */
    private lateinit var childRouter: Router

    /**
     * Holds the last list passed to showUnits. It is cleared and refilled rather than replaced,
     * and markers are rebuilt from it when details open or close.
     */
    private val units: MutableList<UnitModel> = mutableListOf()

    private lateinit var binding: ControllerMonitoringBinding

    /**
     * The first access throws if the controller has no activity or the activity is not a
     * MainActivity. createPresenter and onCreateView depend on it.
     */
    private val mainActivity: MainActivity by lazy {
        activity as? MainActivity ?: throw IllegalStateException("Controller is not attached to activity")
    }

    /**
     * Latest settings from the presenter. Its state follows the panel only while no
     * UnitDetailsController is in the card stack, and restoreCardState snaps back to it.
     */
    private var cardSettings = MonitoringCardSettingsDomain()

    /**
     * Stays true until applyInitialState runs after the first layout. While it is true, panel
     * movements are never reported to the presenter as sheet switches.
     */
    private var initialStateNeeded = true

    /**
     * Root of the card router, created or found by the tag MONITORING_CARD in onCreateView.
     */
    private var monitoringCardController: MonitoringCardController? = null

    /**
     * Router on slidingUpBody. The controller on top of its backstack decides back handling,
     * progress bar visibility and who receives sliding callbacks.
     */
    private var cardRouter: Router? = null

    /**
     * Status bar lightness captured the first time monitoring is shown on top. It stays null until
     * then and is written back on detach or when the screen is hidden.
     */
    private var savedLightStatusBar: Boolean? = null

    /**
     * Last value passed to onLoadingVisibleUpdate. onMapReady reads it to decide whether to apply
     * the map's status bar style.
     */
    private var isViewVisible = false

    /**
     * The unit whose marker is created as selected. showUnitDetails and UnitDetailsChanged set it,
     * and OnUnitDetailClosed clears it.
     */
    private var selectedUnitId: Long? = null

    /**
     * When false, the next panel change outside unit details is swallowed and the flag is reset to
     * true instead of calling onSwitchSheetPosition. updateSlidingUpPanel clears it, so a resize
     * it causes is not reported.
     */
    private var panelInitialStateFlag = true

    /**
     * Used while unit details are on top. The first state change after a reset only arms the flag,
     * and later changes are reported to the presenter. It is reset by the panel update events, by
     * onDetach and whenever details are not on top.
     */
    private var panelTransitioning = false

    /**
     * Lazy, so the value from the first read is kept. If that read happens with no MainActivity,
     * null is cached and every later call through it does nothing.
     */
    private val trackViewModel: TrackViewModel? by lazy {
        (activity as? MainActivity)?.trackViewModel
    }

    /**
     * Single handler for ControllerEvents. Each branch maps one event to map, panel or view-model
     * changes.
     */
    private val controllerListener = object : EventListener {
        override fun onEvent(controllerEvent: ControllerEvent) {
            when (controllerEvent) {
                is OnChangeProgressBarState -> updateProgressBar(controllerEvent, controllerEvent.from)
                is UnitsLoaded -> {
                    // A fresh unit load fits the camera to all units and stops following any
                    // single unit.
                    monitoringMapController.zoomToUnits()
                    monitoringMapController.setUnitFollowing(false)
                }
                is ShowUnitDetails -> showUnitDetails(
                        controllerEvent.unitId,
                        controllerEvent.unitName,
                        controllerEvent.unit,
                        controllerEvent.summaryScreen,
                        controllerEvent.itemPositionOnSummary
                )
                is ShowSensorChart -> showSensorChart(controllerEvent.unitId, controllerEvent.sensorId, controllerEvent.sensorName)
                is ToggleBottomNavigationBar -> setBottomNavigationVisible(this@MonitoringController, controllerEvent.visible)
                is UpdateSlidingUpPanelState -> updateSlidingUpPanelState(controllerEvent.state)
                is UpdateSlidingUpPanel -> updateSlidingUpPanel(controllerEvent.minClosedHeightPx)
                is DisableSlidingUpPanelState -> disableSlidingUpPanelState(controllerEvent.state)
                is CreateEventMarker -> {
                    // A fully opened panel is first lowered to Opened, so the map area where the
                    // marker appears is visible.
                    collapseIfFullyOpened()
                    monitoringMapController.showEventMarker(controllerEvent.event)
                }
                is CreateSpeedingEvent -> {
                    collapseIfFullyOpened()
                    monitoringMapController.showSpeedingEvent(controllerEvent.speedingEvent, controllerEvent.parentTripEvent)
                }
                is OnEventSelected -> {
                    val event = controllerEvent.event
                    // Clearing the selection also disables track playback and drops the time
                    // window.
                    if (event == null) {
                        monitoringMapController.setTrackAvailable(false)
                        trackViewModel?.fromTime = (null)
                        trackViewModel?.toTime = (null)
                    } else {
                        // Only total and trip events with a non-empty track can be played back
                        val hasTrack = (event.type == UnitEventType.TOTAL.id || event.type == UnitEventType.TRIP.id) &&
                                event.track.isNotEmpty()
                        monitoringMapController.setTrackAvailable(hasTrack)
                        // Total events take the window from dayInterval, with first as the start
                        // and second as the end, so Pair(1000, 2000) gives fromTime 1000 and
                        // toTime 2000. Other events use their own from and to times, and a missing
                        // end becomes null.
                        if (event.type == UnitEventType.TOTAL.id) {
                            trackViewModel?.fromTime = (controllerEvent.dayInterval?.let { Timestamp(it.first) })
                            trackViewModel?.toTime = (controllerEvent.dayInterval?.let { Timestamp(it.second) })
                        } else {
                            trackViewModel?.fromTime = (event.from?.timeMs?.let { Timestamp(it) })
                            trackViewModel?.toTime = (event.to?.timeMs?.let { Timestamp(it) })
                        }
                    }
                }
                is OnUnitDetailClosed -> {
                    // With no selection, every unit marker is rebuilt unselected through the
                    // one-argument createUnitMarker. The map is then locked and its earlier camera
                    // restored.
                    selectedUnitId = null
                    trackViewModel?.trackPlayer = null
                    val markers = units.mapNotNull { monitoringMapController.createUnitMarker(it) }
                    monitoringMapController.isMapLocked = true
                    monitoringMapController.setUnitMarkers(markers)
                    monitoringMapController.restoreCamera()
                }
                is UnitDetailsChanged -> {
                    selectedUnitId = controllerEvent.unitId
                    monitoringMapController.setUnitFollowing(false)
                    // Any tab other than INFO switches the map to history mode. INFO drops a shown
                    // event marker and recenters on the selected unit marker.
                    if (controllerEvent.detailsTab != DetailsTab.INFO) {
                        monitoringMapController.mapState = MapState.MAP_UNIT_HISTORY
                    } else {
                        monitoringMapController.mapState = MapState.MAP_UNIT_INFO
                        monitoringMapController.eventMarker?.let {
                            monitoringMapController.removeMarker(it)
                            monitoringMapController.eventMarker = null
                        }
                        monitoringMapController.isMapLocked = true
                        monitoringMapController.unitMarker?.let {
                            monitoringMapController.centerOnUnitMarker(it)
                        }
                    }
                }
                is CenterOnUnit -> {
                    collapseIfFullyOpened()
                    centerOnUnit()
                }
                is OnProcessingBar -> {
                    // The cancel button is shown and hidden with the processing bar it sits in.
                    if (controllerEvent.visible) {
                        binding.processingBar.show()
                        binding.cancelProcessing.show()
                    } else {
                        binding.processingBar.hide()
                        binding.cancelProcessing.hide()
                    }
                }
            }
        }
    }

    /**
     * Extra gap added below the panel height when the map's bottom padding is computed.
     */
    private val panelOffsetPx = dpToPx(8f)

    /**
     * Runs the coroutines of the current view; it is cancelled and renewed when the view goes.
     */
    private var viewScope = MainScope()

    /**
     * Always returns the same controllerListener instance.
     */
    override val listener: EventListener get() {
        return controllerListener
    }

    override fun createViewState(): MonitoringStateSaver {
        return MonitoringStateSaver()
    }

    override fun createPresenter(): MonitoringContract {
        // Built from the activity's component, so the controller must be attached to a
        // MainActivity at this point.
        return mainActivity.appComponent.monitoringPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        // Injection runs before anything else in the view setup reads injected members.
        mainActivity.appComponent.inject(this)
        binding = ControllerMonitoringBinding.inflate(inflater, container, false)

        // After recreation the existing map root is taken from the router by tag instead of being
        // created again, which keeps the map state.
        childRouter = getChildRouter(binding.mapContainer).setPopsLastView(false)
        if (!childRouter.hasRootController()) {
            monitoringMapController = MonitoringMapController()
            childRouter.setRoot(RouterTransaction.with(monitoringMapController).tag("MONITORING_MAP"))
        } else {
            monitoringMapController = childRouter.getControllerWithTag("MONITORING_MAP") as MonitoringMapController
        }
        // Reattaches restored child controllers to the newly inflated container.
        childRouter.rebindIfNeeded()

        monitoringMapController.registerMapReadyListener(this)
        monitoringMapController.setMapEventListener(this)
        monitoringMapController.unitClusterListener = this
        // Zooming out on the map asks the track view model to build a track.
        monitoringMapController.setZoomOutAction { trackViewModel?.buildTrack() }

        // Same create-or-find pattern as the map router, applied to the card container.
        cardRouter = getChildRouter(binding.slidingUpBody).setPopsLastView(false)
        cardRouter?.let { router ->
            if (!router.hasRootController()) {
                val cardController = MonitoringCardController()
                monitoringCardController = cardController
                router.setRoot(RouterTransaction.with(cardController).tag("MONITORING_CARD"))
            } else {
                monitoringCardController = router.getControllerWithTag("MONITORING_CARD") as MonitoringCardController
            }
            router.rebindIfNeeded()
        }

        // The cancel button stops track building. Its visibility follows OnProcessingBar.
        binding.cancelProcessing.setOnClickListener { trackViewModel?.cancelTrackBuilding() }

        // Collection runs in viewScope, which onDestroyView cancels, so it ends with the view. The
        // processing bar is visible only in the Processing state. NoData and Error show a
        // snackbar, and Success opens the track player.
        viewScope.launch {
            trackViewModel?.events?.collect { state ->
                if (state is TrackViewModel.TrackState.Processing) {
                    binding.processingBar.show()
                } else {
                    binding.processingBar.hide()
                }
                when (state) {
                    is TrackViewModel.TrackState.NoData -> {
                        showSnackbar(binding.root, getStringOrEmpty(R.string.no_data_for_selected_interval))
                    }
                    is TrackViewModel.TrackState.Error -> {
                        showSnackbar(binding.root, getStringOrEmpty(R.string.something_went_wrong_try_again), R.color.background_critical)
                    }
                    is TrackViewModel.TrackState.Success -> {
                        showTrackCard(state.trackPlayerParameters, state.trackCardConfiguration)
                    }
                    else -> {}
                }
            }
        }

        return binding.root
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Each attach marks the screen visible, which subscribes the presenter and applies the
        // status bar style.
        onLoadingVisibleUpdate(true)
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        // The scope is replaced after being cancelled, because a cancelled scope cannot launch the
        // next view's collector.
        viewScope.cancel()
        viewScope = MainScope()
    }

    override fun refreshZones() {
        monitoringMapController.reloadGeofences()
    }

    override fun onDetach(view: View) {
        super.onDetach(view)

        // Puts back the status bar style that was in place before monitoring changed it.
        savedLightStatusBar?.let {
            activity?.window?.setLightStatusBars(it)
        }

        // Ensures the next state change in details only arms the flag again.
        panelTransitioning = false
    }

    override fun handleBack(): Boolean {
        // When a card router exists, its answer is returned and super is not consulted, even when
        // the card router does not handle back.
        cardRouter?.let { return it.handleBack() }
        return super.handleBack()
    }

    /**
     * Visible means the presenter subscribes to events. The status bar takes the map's style only
     * when this screen's parent shows a RootController on top or has no router, and otherwise the
     * saved style is restored.
     */
    override fun onLoadingVisibleUpdate(visible: Boolean) {
        this.isViewVisible = visible
        if (visible) {
            presenter.subscribeToEvents()
        }

        val topController = parentController?.router?.backstack?.last()?.controller
        if (visible && (topController == null || topController is RootController)) {
            // Saved only once, so repeated visibility changes never overwrite the original style
            // with the map's style.
            if (savedLightStatusBar == null) {
                savedLightStatusBar = activity?.window?.isLightStatusBars()
            }
            monitoringMapController.lightStatusBar?.let {
                activity?.window?.setLightStatusBars(it)
            }
        } else {
            savedLightStatusBar?.let {
                activity?.window?.setLightStatusBars(it)
            }
        }
    }

    override fun onNewViewStateInstance() {
        // Both a new and a restored view state start by showing loading, which refreshes the
        // units.
        setLoadingVisible(true)
    }

    override fun onViewStateInstanceRestored(changed: Boolean) {
        setLoadingVisible(true)
    }

    override fun onMapEvent(x1: Double, y1: Double, zoomDelta: Int) {

    }

    override fun onMyLocationClicked() {
        monitoringMapController.showMyLocation()
    }

    override fun showCardSettings(settings: MonitoringCardSettingsDomain, tab: MonitoringCardSettingsDomain.Tab?) {
        // Each call replaces the settings and sets up the panel again, including a new state
        // listener and a posted initial state.
        cardSettings = settings
        setupSlidingPanel()
    }

    /**
     * Forwards loading to the map child when it is an MVP view and refreshes the top card. When
     * visible with an activity, it also locks the map and requests units.
     */
    override fun setLoadingVisible(visible: Boolean) {
        if (childRouter.backstack.isNotEmpty()) {
            if (childRouter.backstack.last().controller is BaseMvpView) {
                (childRouter.backstack.last().controller as BaseMvpView).setLoadingVisible(visible)
            }
        }
        refreshTopCardView(cardRouter)

        if (activity != null && visible) {
            monitoringMapController.isMapLocked = true
            presenter.refreshUnits()
        }
    }

    /**
     * Keeps a copy of the units. While an event marker is shown, markers are left untouched and
     * only the camera is updated.
     */
    override fun showUnits(units: List<UnitModel>) {
        this.units.clear()
        this.units.addAll(units)

        if (monitoringMapController.eventMarker != null) {
            monitoringMapController.updateCameraDefault()
            return
        }

        monitoringMapController.clearSelectedMarker()

        // The marker whose id matches selectedUnitId is created selected.
        val markers = units.mapNotNull { monitoringMapController.createUnitMarker(it, it.id == selectedUnitId) }
        monitoringMapController.updateUnitMarkers(markers)
        monitoringMapController.setUnitMarkers(markers)

        // This is null when nothing is selected or the selected unit is not in the new list.
        val selectedMarker = markers.firstOrNull { it.isSelected }
        monitoringMapController.unitMarker = selectedMarker

        monitoringMapController.updateCameraDefault()
    }

    /**
     * Handles map taps. A cluster opens a list of its units, and a single unit marker opens its
     * details.
     */
    override fun onMarkerClicked(item: Any?) {
        if (view == null) return

        if (item is Cluster<*>) {
            val namedItems = item.items.filterIsInstance<UnitMarker>().map { NamedItem(it.id, it.name, it.iconUrl) }

            // Example with itemHeight 150, a view height of 2000, a minimum map of 400 and 70dp
            // equal to 210: maxPanelHeight is 1600 and visibleItemsCount is 9.27 through float
            // division. For 3 units, panelHeight = 1600 - (6.27 * 150).toInt() = 660, while 10 or
            // more units keep 1600.
            val itemHeight = resources!!.getDimension(R.dimen.default_list_item_height)
            val viewHeight = view!!.height
            val maxPanelHeight = viewHeight - resources!!.getDimension(R.dimen.min_visible_map_height).toInt()
            // Shrink the panel when the cluster has fewer units than fit into it
            val visibleItemsCount = (maxPanelHeight - dpToPx(70f)) / itemHeight
            val panelHeight = if (visibleItemsCount > item.items.size) {
                maxPanelHeight - ((visibleItemsCount - item.items.size) * itemHeight).toInt()
            } else {
                maxPanelHeight
            }
            monitoringMapController.setMapPadding(MainActivity.topInset, panelHeight)

            // The panel stays hidden while the cluster list is on screen. unitSelected shows it
            // again.
            binding.slidingUpPanel.hide()
            // The camera moves to the first unit of the cluster without animation.
            monitoringMapController.moveToMarker(item.items[0] as UnitMarker, false)
            presenter.onGroupSelected()

            // The cluster list goes onto this controller's own router, not the card router, with
            // this controller as the select listener. Names are sorted in natural order, so Unit 2
            // comes before Unit 10.
            router.pushController(
                    RouterTransaction.with(
                            ClusterUnitsFragment(
                                    namedItems.sortedWith { first, second ->
                                        NaturalOrderComparator().compare(first.name, second.name)
                                    }.toTypedArray(),
                                    this
                            )
                    )
                            .pushChangeHandler(FadeChangeHandler(false))
                            .popChangeHandler(FadeChangeHandler(true))
            )
            return
        }

        if (item is UnitMarker) {
            // The presenter is told before the details card is pushed.
            presenter.onSingleUnitSelected()
            showUnitDetails(item.id, item.name, units.firstOrNull { it.id == item.id })
        }
    }

    override fun unitSelected(unitId: Long?, unitName: String) {
        // Padding is restored from the panel's current height before the panel becomes visible
        // again. A null id only restores the panel.
        monitoringMapController.setMapPadding(MainActivity.topInset, binding.slidingUpPanel.height + panelOffsetPx)
        binding.slidingUpPanel.show()

        if (unitId != null) {
            presenter.onSingleUnitSelected()
            showUnitDetails(unitId, unitName, units.firstOrNull { it.id == unitId })
        }
    }

    /**
     * Stops following, clears the track and selection, and leaves event mode. In MAP_MONITORING it
     * fits all units, and in the unit states it centers on the selected marker. It then notifies
     * the presenter and dispatches UnitCentered.
     */
    override fun centerOnUnit() {
        MonitoringMapController.setFollowedUnit(null)
        monitoringMapController.clearTrack()
        monitoringMapController.clearSelectedMarker()
        if (monitoringMapController.isTrackShown()) {
            monitoringMapController.hideTrack()
        }
        monitoringMapController.setEventMode(false)
        if (monitoringMapController.mapState == MapState.MAP_MONITORING) {
            monitoringMapController.zoomToUnits()
        }
        if (monitoringMapController.mapState == MapState.MAP_UNIT_HISTORY ||
                monitoringMapController.mapState == MapState.MAP_UNIT_INFO) {
            monitoringMapController.unitMarker?.let {
                monitoringMapController.centerOnUnitMarker(it)
            }
            monitoringMapController.isMapLocked = true
            monitoringMapController.updateCameraDefault()
        }
        presenter.onUnitCentered()
        monitoringMapController.setUnitFollowing(false)
        activity?.let { it.dispatchEvent(UnitCentered) }
    }

    override fun onMapReady() {
        // Initial bottom padding is the panel height plus panelOffsetPx.
        monitoringMapController.initMapPadding(MainActivity.topInset, binding.slidingUpPanel.height + panelOffsetPx)

        // Calls where the bounds did not change are ignored. Otherwise the padding follows the
        // panel's new height and the map shadow follows its top.
        binding.slidingUpPanel.addOnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (oldLeft == left && oldRight == right && oldTop == top && oldBottom == bottom) {
                return@addOnLayoutChangeListener
            }
            monitoringMapController.setMapPadding(MainActivity.topInset, bottom - top + panelOffsetPx)
            updateMapShadow(top)
            monitoringMapController.refreshMapPadding(true)
        }

        // Same top-of-stack check as in onLoadingVisibleUpdate, using the stored visibility.
        val topController = parentController?.router?.backstack?.last()?.controller
        if (isViewVisible && (topController == null || topController is RootController)) {
            monitoringMapController.lightStatusBar?.let {
                activity?.window?.setLightStatusBars(it)
            }
        }

        presenter.refreshUnits()
        activity?.let { it.dispatchEvent(OnMapReady) }
    }

    fun hasMultipleRouterEntries(): Boolean {
        // True when anything sits above the card root. It is false with no card router.
        return (cardRouter?.backstackSize ?: 0) > 1
    }

    private fun isNotDetailsShown(): Boolean {
        // True when no UnitDetailsController is anywhere in the card stack.
        return cardRouter?.backstack?.find { it.controller is UnitDetailsController } == null
    }

    private fun isUnitDetailsOnTop(): Boolean {
        // True only when a UnitDetailsController is the top card.
        return cardRouter?.backstack?.lastOrNull()?.controller is UnitDetailsController
    }

    private fun refreshTopCardView(router: Router?) {
        (router?.backstack?.lastOrNull()?.controller as? BaseMvpView)?.refreshView()
    }

    /**
     * Returns true only when a view exists and the panel was FullyOpened and has been set to
     * Opened.
     */
    private fun collapseIfFullyOpened(): Boolean {
        if (view == null) return false

        if (binding.slidingUpLayout.getState() == SlidingUpLayout.State.FullyOpened) {
            binding.slidingUpLayout.setInitialState(SlidingUpLayout.State.Opened)
            return true
        }

        return false
    }

    /**
     * The shadow fades in as the panel's top nears the screen top within 200dp. With 600px and a
     * top of 300, alpha is 255 * (1 - 0.5) = 127, and a top of 0 gives 255. At or beyond 600px,
     * alpha is reset to 255 and the shadow is hidden.
     */
    private fun updateMapShadow(panelTop: Int) {
        val shadowHeight = dpToPx(200f).toFloat()
        val top = panelTop.toFloat()
        if (top < shadowHeight) {
            binding.shadowOnMap.show()
            binding.shadowOnMap.background.alpha = (255 * (1 - top / shadowHeight)).toInt()
            return
        }
        binding.shadowOnMap.background.alpha = 255
        binding.shadowOnMap.hide()
    }

    /**
     * The progress bar reacts only while the card root is on top and the event comes from
     * UnitsFragment or GroupsFragment. Events from other sources are ignored.
     */
    private fun updateProgressBar(event: OnChangeProgressBarState, from: KClass<*>) {
        val topController = cardRouter?.backstack?.lastOrNull()?.controller
        if (topController is MonitoringCardController &&
                (event.from == UnitsFragment::class || event.from == GroupsFragment::class)) {
            if (event.visible) {
                binding.progressBar.show()
            } else {
                binding.progressBar.hide()
            }
        }
    }

    private fun setupSlidingPanel() {
        // The card sits below the status bar inset plus 16dp.
        binding.monitoringCard.setPadding(0, MainActivity.topInset + dpToPx(16f), 0, 0)
        binding.slidingUpLayout.setSlidingHeader(binding.slidingUpHeader)

        // Opened covers 40% and Closed keeps at least 105dp. updateSlidingUpPanel later returns to
        // this height.
        binding.slidingUpLayout.setOpenedStatePercent(0.4f)
        binding.slidingUpLayout.setMinClosedHeight(dpToPx(105f))

        binding.slidingUpLayout.setMerginChangeListener(object : SlidingStateListener {
            override fun onStateChanged(offset: Int, state: SlidingUpLayout.State?) {
                if (state == null) return

                if (state == SlidingUpLayout.State.FullyOpened) {
                    binding.shadowOnMap.show()
                    binding.shadowOnMap.background.alpha = 255
                }

                // Direct inverse of toPanelState.
                val cardState = when (state) {
                    SlidingUpLayout.State.Closed -> MonitoringCardSettingsDomain.State.COLLAPSED
                    SlidingUpLayout.State.Opened -> MonitoringCardSettingsDomain.State.HALF_EXPANDED
                    SlidingUpLayout.State.FullyOpened -> MonitoringCardSettingsDomain.State.EXPANDED
                }

                // The state is stored only outside details, so leaving details returns the panel
                // to the list's position.
                if (isNotDetailsShown()) {
                    cardSettings = cardSettings.copy(state = cardState)
                }

                // Outside details, a change is reported unless panelInitialStateFlag was cleared,
                // in which case the change only resets the flag.
                if (!initialStateNeeded && !isUnitDetailsOnTop()) {
                    if (panelInitialStateFlag) {
                        presenter.onSwitchSheetPosition()
                    } else {
                        panelInitialStateFlag = true
                    }
                }

                // In details, the first change after a reset only arms panelTransitioning, and
                // later ones are reported.
                if (!initialStateNeeded && isUnitDetailsOnTop()) {
                    if (panelTransitioning) {
                        presenter.onSwitchSheetPosition()
                    }
                    panelTransitioning = true
                } else {
                    panelTransitioning = false
                }

                // The top card hears every change when it implements SlidingPanelListener.
                val topController = cardRouter?.backstack?.lastOrNull()?.controller
                if (topController is SlidingPanelListener) {
                    topController.onSlidingStateChanged(state, isNotDetailsShown())
                }
            }
        })

        // Posted so the state is applied after the layout has been measured. This also ends the
        // initial phase.
        binding.root.post { applyInitialState() }
    }

    private fun applyInitialState() {
        binding.slidingUpLayout.setInitialState(toPanelState(cardSettings.state))
        initialStateNeeded = false
    }

    private fun restoreCardState() {
        // Unlike applyInitialState, this leaves initialStateNeeded unchanged.
        binding.slidingUpLayout.setInitialState(toPanelState(cardSettings.state))
    }

    private fun toPanelState(state: MonitoringCardSettingsDomain.State): SlidingUpLayout.State {
        return when (state) {
            MonitoringCardSettingsDomain.State.COLLAPSED -> SlidingUpLayout.State.Closed
            MonitoringCardSettingsDomain.State.HALF_EXPANDED -> SlidingUpLayout.State.Opened
            MonitoringCardSettingsDomain.State.EXPANDED -> SlidingUpLayout.State.FullyOpened
        }
    }

    private fun disableSlidingUpPanelState(state: SlidingUpLayout.State?) {
        // Posted so it runs after any pending layout.
        binding.root.post { binding.slidingUpLayout.setUnusedState(state) }
    }

    /**
     * Either call makes the next panel change unreported. A given height replaces the minimum and,
     * if the panel is Closed, snaps it to the new height. Null restores the 105dp default and the
     * saved card state.
     */
    private fun updateSlidingUpPanel(minClosedHeightPx: Int?) {
        panelInitialStateFlag = false
        panelTransitioning = false

        if (minClosedHeightPx != null) {
            binding.slidingUpLayout.setMinClosedHeight(minClosedHeightPx)
            if (binding.slidingUpLayout.getState() == SlidingUpLayout.State.Closed) {
                binding.root.post { binding.slidingUpLayout.setInitialState(SlidingUpLayout.State.Closed) }
            }
            return
        }

        binding.slidingUpLayout.setMinClosedHeight(dpToPx(105f))
        binding.root.post { restoreCardState() }
    }

    private fun updateSlidingUpPanelState(state: SlidingUpLayout.State) {
        // Resetting panelTransitioning makes the requested state change count only as arming.
        panelTransitioning = false
        binding.root.post { binding.slidingUpLayout.setInitialState(state) }
    }

    private fun showSensorChart(unitId: Long, sensorId: Long, sensorName: String) {
        val router = cardRouter
        // A zero containerId means the router has no container yet, so nothing is pushed.
        if (router != null && router.containerId != 0) {
            router.pushController(
                    RouterTransaction.with(SensorChartFragment(unitId, sensorId, sensorName))
                            .popChangeHandler(FadeChangeHandler(false))
                            .pushChangeHandler(FadeChangeHandler(false))
            )
        }
    }

    private fun showTrackCard(params: TrackPlayerParameters, trackConfig: TrackCardConfigurationDomain) {
        // The track player goes on the activity's stack rather than the card router.
        mainActivity.pushController(TrackPlayerController(params, trackConfig, true))
    }

    private fun showUnitDetails(
            unitId: Long,
            itemName: String,
            unitModel: UnitModel?,
            tab: Screen = Screen.NO_SCREEN,
            itemPosition: Int = 0
    ) {
        // Hides the bottom bar, records the selection and passes the unit model to the track view
        // model as trackPlayer, which is null when the unit is not in the list.
        setBottomNavigationVisible(this, false)
        selectedUnitId = unitId
        trackViewModel?.trackPlayer = unitModel

        // Without a card router the method ends here, and the map markers are not rebuilt.
        val router = cardRouter ?: return
        if (router.containerId != 0) {
            // A shown details card is replaced instead of stacked, so the back action leaves
            // details in one step.
            if (router.backstack.lastOrNull()?.controller is UnitDetailsController) {
                router.popCurrentController()
            }

            router.pushController(
                    RouterTransaction.with(UnitDetailsController(unitId, itemName, unitModel, tab, itemPosition))
                            .popChangeHandler(FadeChangeHandler(false))
                            .pushChangeHandler(FadeChangeHandler(false))
            )
        }

        // Markers are rebuilt so only the new unit is selected, and the camera centers on it when
        // it is found.
        val markers = units.mapNotNull { monitoringMapController.createUnitMarker(it, it.id == selectedUnitId) }
        monitoringMapController.updateUnitMarkers(markers)
        monitoringMapController.setUnitMarkers(markers)

        val selectedMarker = markers.firstOrNull { it.isSelected }
        monitoringMapController.unitMarker = selectedMarker
        selectedMarker?.let {
            monitoringMapController.centerOnUnitMarker(it)
        }

        monitoringMapController.isMapLocked = true
        // Marks the map as showing unit info, which centerOnUnit uses to choose recentering over
        // fitting all units.
        monitoringMapController.mapState = MapState.MAP_UNIT_INFO
    }

    /**
     * Handled by controllerListener, where it lowers a fully opened panel and centers on the unit.
     */
    data object CenterOnUnit : ControllerEvent

    data class CreateEventMarker(val event: UnitEvent) : ControllerEvent

    data class CreateSpeedingEvent(val speedingEvent: UnitEvent, val parentTripEvent: UnitEvent) : ControllerEvent

    data class DisableSlidingUpPanelState(val state: SlidingUpLayout.State?) : ControllerEvent

    data class OnChangeProgressBarState(val visible: Boolean, val from: KClass<*>) : ControllerEvent

    /**
     * dayInterval is read only for total events.
     */
    data class OnEventSelected(val event: UnitEvent?, val dayInterval: Pair<Long, Long>?) : ControllerEvent

    /**
     * Dispatched to the activity by onMapReady after units are requested.
     */
    data object OnMapReady : ControllerEvent

    data class OnProcessingBar(val visible: Boolean) : ControllerEvent

    data object OnUnitDetailClosed : ControllerEvent

    data class ShowSensorChart(val unitId: Long, val sensorId: Long, val sensorName: String) : ControllerEvent

    /**
     * The defaults open details at no particular screen and the first position.
     */
    data class ShowUnitDetails(
            val unitId: Long,
            val unitName: String,
            val unit: UnitModel?,
            val summaryScreen: Screen = Screen.NO_SCREEN,
            val itemPositionOnSummary: Int = 0
    ) : ControllerEvent

    data class ToggleBottomNavigationBar(val visible: Boolean) : ControllerEvent

    /**
     * Dispatched to the activity at the end of centerOnUnit.
     */
    data object UnitCentered : ControllerEvent

    data class UnitDetailsChanged(val unitId: Long, val detailsTab: DetailsTab) : ControllerEvent

    data object UnitsLoaded : ControllerEvent

    /**
     * A null height restores the default height and the saved card state.
     */
    data class UpdateSlidingUpPanel(val minClosedHeightPx: Int?) : ControllerEvent

    data class UpdateSlidingUpPanelState(val state: SlidingUpLayout.State) : ControllerEvent
}
