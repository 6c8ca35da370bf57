package app.geofence.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnLayoutChangeListener
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.presentation.support.views.SearchView
import com.jalberix.wialon.presentation.support.views.SlidingUpLayout
import com.jalberix.wialon_local_1504.R
import app.map.FinishedListener
import app.map.MapController
import app.map.MapMoveListener
import app.list.SlidingStateListener
import app.list.formatDistance
import app.list.formatLength
import app.list.styleText
import app.list.hide
import app.list.setInvisible
import app.list.setOnDebouncedClickListener
import app.main.visibility.ContentVisibilityUiState
import app.list.setViewsVisible
import app.list.show
import app.dialogs.showSnackbar
import app.geofence.group.GeoFencesGroupModel
import app.model.GeoFenceItem
import app.navigation.BaseMvpFragment
import app.navigation.ControllerEvent
import app.navigation.EventListener
import app.navigation.LoadingView
import notification.flow.NotificationFlowController
import notification.type.Outcome
import app.ui.binding.GeofencesContentBinding
import kotlin.math.max
import kotlin.math.min

/**
 * Geofence screen that hosts a map child controller, a two-page pager and a sliding panel. The
 * presenter drives it through the view methods. Page 0 shows single geofences and page 1 shows
 * groups, so currentTab decides which list callbacks take effect. The fragment keeps the map's top
 * and bottom padding in step with the area strip and the panel height.
 */
class GeoFencesFragment : BaseMvpFragment<GeoFencesView, GeoFencesPresenter>(), GeoFencesView, FinishedListener , GeoFencesContentView {

    private lateinit var binding          : GeofencesContentBinding
    /**
     * Replaced as a whole by showCanCrudAccess and set to an empty map by hideEmpty, even when no
     * view exists.
     */
    private var resourcesAccess           : Map<Long, Boolean>       = mutableMapOf()
    /**
     * Created once in setupViewPager and kept across view recreation; every use is a null-safe
     * call because presenter callbacks may arrive before it exists.
     */
    private var tabAdapter                : GeoFencesPagerAdapter?   = null
    /**
     * Index of the selected pager page, written only in onPageSelected; showGeofences returns
     * early on 1 and showGroups on 0.
     */
    var currentTab                        : Int                      = 0
    private lateinit var unitMapController: MapController
    /**
     * Together with selectedResource and pendingGeoFenceItem, this forms the selection:
     * showGeofence and showGroupEdit each set one of the three and null the other two, so at most
     * one is non-null.
     */
    private var selectedGeoFenceItem      : GeoFenceItem?            = null
    /**
     * Last details shown; kept across tab switches so that returning to page 0 re-shows the area
     * strip, and matched by resource and id in showGeofenceEdit.
     */
    var selectedGeoFence                  : GeoFenceDetails?         = null
        private set
    private var selectedResource          : GeoFencesGroupModel?     = null
    /**
     * Set instead of selectedGeoFenceItem when showGeofence arrives while page 1 is selected.
     */
    private var pendingGeoFenceItem       : GeoFenceItem?            = null

    /**
     * Mirrors the inverse of the last setLoadingVisible call made with a view; while true, neither
     * panel listener changes the map padding.
     */
    private var mapLocked                 : Boolean                  = true
    /**
     * Consumed by selectTab, which shows loading once and clears the flag.
     */
    private var refreshPending            : Boolean                  = false
    /**
     * Set by every camera move and on attach, and cleared when the camera is fitted to a
     * selection; while true, panel state changes do not re-fit the camera.
     */
    private var mapInteracting            : Boolean                  = false
    /**
     * One-shot flag so the global layout listener requests loading only on the first layout of
     * this fragment instance.
     */
    private var firstLayoutPending        : Boolean                  = true
    /**
     * When false, the next onPageSelected only sets it to true instead of reporting the switch
     * action; selectTab(1) sets it false, so the page change that call causes is not reported.
     */
    private var geoFencesTabSelected      = false

    /**
     * Reacts only to notification-processing status events; on SUCCESS it shows a success snackbar
     * on the root layout, and other outcomes are ignored.
     */
    private val controllerEventListener = object : EventListener {
        override fun onEvent(controllerEvent: ControllerEvent) {
            if (controllerEvent is NotificationFlowController.OnNotificationProcessingStatus) {
                val status = controllerEvent.notificationProcessingStatus
                if (status == Outcome.SUCCESS) {
                    val coordinatorLayout = binding.root
                    showSnackbar(coordinatorLayout, getStringOrEmpty(R.string.successfully_created), R.color.background_success)
                }
            }
        }

    }

    /**
     * Returns the same listener object on every access.
     */
    override val listener: EventListener
        get() {
        return controllerEventListener
    }

    /**
     * Map-ready callback registered in setupMapController. It enables dragging and geofence
     * drawing, tells the presenter whether the groups page is shown, then reselects the current
     * page after 100 ms.
     */
    override fun onFinished() {
        val mapController = unitMapController
        mapController.setMapDragEnabled(true)
        mapController.setGeofencesVisible(true)
        presenter.setZoneVisible(currentTab == 1)
        view?.postDelayed({ restoreTabPositionLater() }, 100)
    }

    /**
     * The selection is recorded even without a view, so the panel listener can fit it later. With
     * a view, the panel is opened and, for a visible item, the camera fit is deferred 100 ms.
     */
    override fun showGeofence(item: GeoFenceItem) {
        when (currentTab) {
            0 -> {
                selectedGeoFenceItem = item
                selectedResource = null
                pendingGeoFenceItem = null
            }
            else -> {
                pendingGeoFenceItem = item
                selectedGeoFenceItem = null
                selectedResource = null
            }
        }

        if (view == null) {
            return
        }

        binding.slidingUpLayout.setInitialState(SlidingUpLayout.State.Opened)

        if ( item.isVisible ) {
            view?.postDelayed({ showGeofenceEdit(item) }, 100)
        }
    }

    /**
     * Does nothing without a view. The tab flag is set before setCurrentItem because that call can
     * fire onPageSelected synchronously, which reads the flag.
     */
    override fun selectTab(position: Int) {
        if (view == null) {
            return
        }

        geoFencesTabSelected = position == 0

        binding.viewPager.setCurrentItem(position)
        if (position == 0) {
            presenter.setGeoFencesTabVisible(false)
        }

        if (refreshPending) {
            setLoadingVisible(true)
            refreshPending = false
        }
    }

    /**
     * Returns null without an activity; callers turn that into an empty hint. With a count of 0,
     * every "0" character is removed from the formatted text, so the number does not appear.
     */
    private fun getSearchHint(fencesAmount: Int, groupTab: Boolean = false): String? {
        val context = activity ?: return null

        var hint : String = if (groupTab) context.resources.getString(R.string.search_among_number_of_groups).format(fencesAmount)
        else context.resources.getString(R.string.search_among_geo_fences).format(fencesAmount)

        if (fencesAmount == 0) {
            hint = hint.replace("0", "")
        }
        return hint
    }

    /**
     * Acts only on true, reporting to the presenter whether the groups page is selected.
     */
    override fun setErrorVisible(visible: Boolean) {
        if (visible) {
            presenter.setZoneVisible(currentTab == 1)
        }
    }

    /**
     * Clears mapInteracting first, so later panel state changes keep re-fitting to this item. The
     * camera moves only when all four bounds are present. If the cached details belong to the same
     * resource and id, they are redrawn without a new request.
     */
    override fun showGeofenceEdit(item: GeoFenceItem) {

        mapInteracting = false

        showSnackbarPlaceholder()

        if (item.minX != null && item.minY != null && item.maxX != null && item.maxY != null ) {
            unitMapController.moveToBounds( item.minX!!, item.minY!!, item.maxX!!, item.maxY!!, resources!!.getDimension(R.dimen.geofences_circle_padding).toInt() )
        }

        if (selectedGeoFence != null && item.resourceId == selectedGeoFence!!.resourceId && item.id == selectedGeoFence!!.geoFenceId) {
            showGeofenceDetails(selectedGeoFence!!)
        }
    }

    /**
     * Caches the details, then fills the area strip with the area and perimeter formatted in the
     * geofence's measure. The top map padding is the strip height and the bottom padding is the
     * current panel height.
     */
    override fun showGeofenceDetails(geoFence: GeoFenceDetails) {

        if (view == null) {
            return
        }

        selectedGeoFence = geoFence
        binding.areaContainer.show()

        binding.areaTextView.text = styleText(
            view!!.context,
            formatDistance(geoFence.area,geoFence.measure, activity!!),
            R.style.Subheading2OnPrimary,
            R.style.Caption2OnPrimary
        )

        binding.perimeterTextView.text = styleText(
            view!!.context,
            formatLength( geoFence.perimeter,geoFence.measure, activity!!),
            R.style.Subheading2OnPrimary,
            R.style.Caption2OnPrimary
        )

        setMapPadding(getAreaContainerHeight(), binding.slidingUpPanel.bottom - binding.slidingUpPanel.top)
    }

    /**
     * Returns the strip height only while a geofence item is selected or pending; otherwise, or
     * without resources, it returns 0, which leaves the top padding at 0 even if the strip is
     * shown.
     */
    private fun getAreaContainerHeight(): Int {
        return if (selectedGeoFenceItem == null && pendingGeoFenceItem == null) 0 else resources?.getDimension(R.dimen.geofences_area_container_height)?.toInt() ?: 0
    }

    /**
     * Hides the strip and drops the selected item; selectedGeoFence is left as it is.
     */
    override fun showGeofenceDelete(item: GeoFenceItem) {
        resetAreaPanel()
        selectedGeoFenceItem = null
    }

    /**
     * Ignored on the groups page or without a view. A non-empty list shows the panel and map; an
     * empty one shows the placeholder text and resets the area strip. In both cases the progress
     * bar is hidden and the pager shown.
     */
    override fun showGeofences(geoFences: List<GeoFenceItem>) {
        if (currentTab == 1 || view == null) {
            return
        }
        val searchHint = getSearchHint(geoFences.size, false)
        binding.searchView.setHint(if ( searchHint == null) "" else searchHint)

        if (geoFences.isNotEmpty()) {

            binding.noGeofencesFoundTextView.hide()
            binding.slidingUpLayout.show()
            binding.mapContainer.show()
        } else {
            binding.slidingUpLayout.hide()
            binding.mapContainer.hide()
            binding.noGeofencesFoundTextView.show()
            resetAreaPanel()
        }

        setProgressVisible(false)
    }

    /**
     * Same flow as showGeofences for the groups page, with the group-count hint.
     */
    override fun showGroups(geoFences: List<GeoFencesGroupModel>) {
        if (currentTab == 0 || view == null) {
            return
        }

        val searchHint = getSearchHint(geoFences.size, true)
        binding.searchView.setHint(if ( searchHint == null) "" else searchHint)

        if (geoFences.isNotEmpty()) {
            binding.noGeofencesFoundTextView.hide()
            binding.slidingUpLayout.show()
            binding.mapContainer.show()
        } else {
            binding.slidingUpLayout.hide()
            binding.mapContainer.hide()
            binding.noGeofencesFoundTextView.show()
            resetAreaPanel()
        }

        setProgressVisible(false)
    }

    /**
     * The adapter is told even without a view. Only true is forwarded to the map router's top
     * controller, and only if it is a LoadingView. With a view, mapLocked becomes the inverse of
     * isVisible.
     */
    override fun setLoadingVisible(isVisible: Boolean) {
        tabAdapter?.setLoading(isVisible)

        if (view == null) {
            return
        }

        if (isVisible) {
            getChildRouter(binding.mapContainer).also {
                if (it.backstack.isNotEmpty()) {
                    val container = it.backstack.last()
                    if (container.controller is LoadingView) {
                        val loadingView = container.controller as LoadingView
                        loadingView.setLoadingVisible(isVisible)
                    }
                }
            }
        }
        mapLocked = !isVisible
    }

    /**
     * The create button is shown only on page 0; an empty map leads to hideEmpty, which clears the
     * stored map and makes the button invisible.
     */
    override fun showCanCrudAccess(resourcesWithAccess: Map<Long, Boolean>) {
        this.resourcesAccess = resourcesWithAccess

        if (view == null) return

        if (currentTab == 0) {
            binding.createGeofenceButton.show()
        }

        if (resourcesWithAccess.isEmpty()) {
            hideEmpty()
        }
    }

    /**
     * Fits the camera to the union box of the visible children that have all four bounds. For
     * example, children (1,2)-(3,4) and (0,3)-(5,6) give (0,2)-(5,6). If no child qualifies, the
     * camera does not move.
     */
    override fun showGroup(item: GeoFencesGroupModel) {

        showSnackbarPlaceholder()

        mapInteracting = false

        var minX: Double? = null
        var minY: Double? = null
        var maxX: Double? = null
        var maxY: Double? = null

        item.children.filter { it.isVisible }.forEach {
            if (it.minX != null && it.minY != null && it.maxX != null && it.maxY != null) {
                minX = if ( minX == null ) it.minX else min(minX!!, it.minX!!)
                minY = if ( minY == null ) it.minY else min(minY!!, it.minY!!)
                maxX = if ( maxX == null ) it.maxX else max(maxX!!, it.maxX!!)
                maxY = if ( maxY == null ) it.maxY else max(maxY!!, it.maxY!!)
            }
        }

        if (minX != null && minY != null && maxX != null && maxY != null) {
            unitMapController.moveToBounds( minX!!, minY!!, maxX!!, maxY!!, resources!!.getDimension(R.dimen.geofences_circle_padding).toInt() )
        }
    }

    override fun showCanCrudError() {
        hideEmpty()
    }

    /**
     * The presenter instance comes from the activity holder.
     */
    override fun createPresenter(): GeoFencesPresenter = mainActivityHolder.geoFencesTabsPresenter()

    override fun showGroupsLoadError() {
        setProgressVisible(false)
    }

    override fun showEmpty2() {
        setProgressVisible(true)
    }

    /**
     * Page 0 swaps the panel and map for the placeholder text; any other position shows them
     * again.
     */
    override fun showTab(position: Int) {
        if (position == 0) {
            binding.slidingUpLayout.hide()
            binding.mapContainer.hide()
            binding.noGeofencesFoundTextView.show()
        } else {
            binding.slidingUpLayout.show()
            binding.mapContainer.show()
            binding.noGeofencesFoundTextView.hide()
        }
    }

    /**
     * The access map is cleared before the view check, so it also happens while detached.
     */
    override fun hideEmpty() {
        resourcesAccess = emptyMap()
        if (view == null) {
            return
        }
        binding.createGeofenceButton.setInvisible()
    }

    override fun showEmpty() {
        super.showEmpty()
    }

    override fun showSnackbarPlaceholder() {
    }

    /**
     * Reloads the geofences drawn on the map, then reselects the current page after 100 ms.
     */
    override fun refreshData() {
        unitMapController.reloadGeofences()

        view?.postDelayed({ restoreTabPositionLater() }, 100)
    }

    /**
     * Makes the group the only selection and hides the area strip. It then opens the panel and,
     * for a visible group, fits the camera after 100 ms.
     */
    override fun showGroupEdit(item: GeoFencesGroupModel) {
        if (view == null) {
            return
        }

        resetAreaPanel()
        selectedGeoFenceItem = null
        pendingGeoFenceItem = null
        selectedResource = item


        binding.slidingUpLayout.setInitialState(SlidingUpLayout.State.Opened)
        if (item.isVisible ) {
            view?.postDelayed({ showResourceDelayed(item) }, 100)
        }
    }

    private fun showResourceDelayed(resource: GeoFencesGroupModel) {
        showGroup(resource)
    }

    /**
     * Loads the data and reports the selected page to the presenter. mapInteracting is set to true
     * afterwards, so panel movement does not re-fit the camera until a selection is shown.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)
        presenter.loadGeoFencesTab()
        setErrorVisible(true)

        mapInteracting = true
    }

    /**
     * Reloads the tab data after the view state is restored.
     */
    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
        presenter.loadGeoFencesTab()
    }

    /**
     * Shows the pager rather than the progress bar, sets a hint built from a count of 0, and shows
     * only the placeholder text.
     */
    override fun showLoading() {
        if (view == null) {
            return
        }
        setProgressVisible(false)
        val searchHint = getSearchHint(0)
        binding.searchView.setHint(if ( searchHint == null) "" else searchHint)

        binding.slidingUpLayout.hide()
        binding.mapContainer.hide()
        binding.noGeofencesFoundTextView.show()

    }

    /**
     * Asks the adapter to reselect the page at currentTab.
     */
    private fun restoreTabPositionLater() {
        tabAdapter?.selectPage(currentTab)
    }

    /**
     * The progress bar and the pager are always set to opposite visibility.
     */
    fun setProgressVisible(visible: Boolean) {
        if (view == null) {
            return
        }

        setViewsVisible(visible, binding.progressBar)
        setViewsVisible(!visible, binding.viewPager)
    }

    /**
     * Must run before setupSlidingPanel and resetAreaPanel, which use unitMapController. A new
     * MapController is added only when the router has no root; the lookup by tag then picks up
     * either the new one or a restored one.
     */
    private fun setupMapController() {
        val fragment = getChildRouter(binding.mapContainer).setPopsLastView(false)

        if (!fragment.hasRootController()) {
            fragment.setRoot(RouterTransaction.with(MapController(isNotificationsMap = false, isGeofenceMap = true))
                    .tag("GeoFencesMapController"))
        }

        unitMapController = fragment.getControllerWithTag("GeoFencesMapController") as MapController

        fragment.rebindIfNeeded()

        unitMapController.setGeofenceMode(true)

        unitMapController.setMapReadyListener( this )
        unitMapController.cameraMoveListener = (object : MapMoveListener {
            override fun onMove(lat: Double, lng: Double, zoom: Float, angle : Float) {
                mapInteracting = true
            }
        })
    }

    private fun setupSlidingPanel() {
        // Skips layouts with unchanged bounds, a container without layout params, or a locked map;
        // otherwise the bottom padding becomes the panel's new height.
        binding.slidingUpPanel.addOnLayoutChangeListener(OnLayoutChangeListener { v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int ->
            if (right == oldRight && bottom == oldBottom && left == oldLeft && top == oldTop) {
                return@OnLayoutChangeListener
            }
            if (binding.mapContainer.layoutParams == null || mapLocked) {
                return@OnLayoutChangeListener
            }
            setMapPadding(getAreaContainerHeight(), bottom - top)
        })

        // Bottom padding is the panel bottom minus the slide offset. Unless the map was moved
        // since the last fit, the camera is then re-fitted to the single current selection.
        binding.slidingUpLayout.setMerginChangeListener(object : SlidingStateListener {
            override fun onStateChanged(slideOffset: Int, state: SlidingUpLayout.State?) {
                if (state == null) {
                    return
                }
                if (binding.mapContainer.layoutParams == null || mapLocked) {
                    return
                }
                setMapPadding(getAreaContainerHeight(), binding.slidingUpPanel.bottom - slideOffset)

                if (mapInteracting) return

                selectedGeoFenceItem?.let { showGeofenceEdit(it) }

                selectedResource?.let { showGroup(it) }

                pendingGeoFenceItem?.let { showGeofenceEdit(it) }
            }
        })

        // The opened state sits at 50% and is anchored to the guideline; Closed is marked unused,
        // and the panel starts FullyOpened.
        binding.slidingUpLayout.setOpenedStatePercent(0.5f)
        binding.slidingUpLayout.setAnchor(binding.guideline)
        binding.slidingUpLayout.setUnusedState(SlidingUpLayout.State.Closed)
        binding.slidingUpLayout.setInitialState(SlidingUpLayout.State.FullyOpened)
    }

    /**
     * The adapter is created once, with page state saving set to 0 and pager state restore
     * disabled.
     */
    private fun setupViewPager() {
        if (tabAdapter == null) {
            tabAdapter = GeoFencesPagerAdapter( this ).also { it.setMaxPagesToStateSave(0) }
        }
        binding.viewPager.adapter = tabAdapter
        binding.viewPager.enableRestoreState = false
        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // On the groups page, the geofence selection and strip are cleared. On page 0, the
            // group and pending selections are cleared, and the strip returns if details are
            // cached. The presenter is then informed, the search is reset, and the page is
            // reselected after 100 ms.
            override fun onPageSelected(position: Int) {
                currentTab = position

                if (currentTab == 1) {
                    selectedGeoFenceItem = null
                    resetAreaPanel()
                } else {
                    selectedResource = null
                    pendingGeoFenceItem = null
                    selectedGeoFence?.let {
                        binding.areaContainer.show()
                    }
                }

                presenter.setGeoFencesTabVisible(currentTab == 1)
                binding.searchView.resetSearch()
                binding.root.postDelayed({ setPageDelayed(this@GeoFencesFragment, position) }, 100)
                binding.viewPager.adapter?.notifyDataSetChanged()

                if (geoFencesTabSelected) {
                    presenter.onAction("switch_geofences_view")
                } else {
                    geoFencesTabSelected = true
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}


            // Takes the fragment explicitly, because inside this anonymous listener a bare
            // tabAdapter would not resolve to the fragment's field.
            private fun setPageDelayed(fragment: GeoFencesFragment, position: Int) {
                fragment.tabAdapter?.selectPage(position)
            }

        })

        // place viewpager to tablayout
        binding.tabLayout.setupWithViewPager(binding.viewPager)
    }

    /**
     * Create button action: clears the search and hands the map's current camera position to the
     * page of the selected tab.
     */
    private fun saveTabCameraPosition() {
        binding.searchView.resetSearch()
        val position = binding.tabLayout.selectedTabPosition
        tabAdapter?.dispatchToPage(position, unitMapController.getCameraPosition())
    }

    /**
     * Only vertical padding is applied; left and right are always 0.
     */
    private fun setMapPadding(top: Int, bottom: Int) {
        unitMapController.setMapPadding(0, top, 0, bottom)
    }

    /**
     * Hides the area strip and sets the top padding to 0 and the bottom padding to the panel's
     * current height.
     */
    fun resetAreaPanel() {
        if (view == null) {
            return
        }

        binding.areaContainer.hide()

        setMapPadding(0, binding.slidingUpPanel.bottom - binding.slidingUpPanel.top)
    }

    /**
     * Delegates to the activity holder.
     */
    fun getContentState(): ContentVisibilityUiState {
        return mainActivityHolder.getContentState()
    }

    companion object {}

    /**
     * Order matters: the map controller must exist before the pager and panel listeners and before
     * the closing resetAreaPanel, all of which reach unitMapController.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        binding = GeofencesContentBinding.inflate(inflater, container, false)

        setupMapController()
        setupViewPager()
        setupSlidingPanel()

        binding.createGeofenceButton.setOnDebouncedClickListener { saveTabCameraPosition() }

        // The query is applied only to the page of the currently selected tab.
        binding.searchView.setOnSearchQueryListener(object : SearchView.SearchQueryListener {
            override fun onQueryChanged(query: String) {
                val position = binding.tabLayout.selectedTabPosition
                tabAdapter?.setQueryFilter(query, position)
            }
        })

        binding.searchView.setOnSearchFocusChangeListener { _, hasFocus ->
            val position = binding.tabLayout.selectedTabPosition
            // suffix marks whether the sliding panel is fully opened
            val suffix = if (binding.slidingUpLayout.state == SlidingUpLayout.State.FullyOpened) "_t" else "_c"
            // The suffix is sent only when focus is gained; losing focus changes nothing.
            if (hasFocus) {
                tabAdapter?.setPostfixFilter(position, suffix)
            }
        }

        // The listener fires on every layout, but because the flag is a field that is not reset
        // here, loading is requested once per fragment instance, not once per view.
        binding.root.viewTreeObserver.addOnGlobalLayoutListener {
            if (firstLayoutPending) {
                setLoadingVisible(true)
                firstLayoutPending = false
            }
        }

        // Sets the initial padding with no strip, using the panel's height at this point.
        resetAreaPanel()

        return binding.root
    }

}
