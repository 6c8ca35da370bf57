/*
 * Shows the details of one unit as a sliding panel with a card on top and a pager of tabs below:
 * info, an optional video tab, and history. The constructor values are copied into args, so a
 * Bundle-restored instance and the pager's page builders read the same values. On attach the
 * presenter is asked to restore the saved tab. setTabPosition then builds the pager, the tab strip
 * and the selected index from a position and a sliding state, and onDetach saves them again. Tab
 * changes from the strip or the pager go through setSelectedTab, redraw the card in updateUnit and
 * send a new panel height to the monitoring screen as dispatched events. Closing is debounced and
 * reopens the summary list the screen was opened from.
 */
package app.unitdetails

import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.bluelinelabs.conductor.viewpager.RouterPagerAdapter
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.collectAsState
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.support.views.SlidingUpLayout
import com.jalberix.wialon_local_1504.R
import app.access.UnitAccessFlag
import cards.SimpleUnitCard
import ui.unitcard.UnitCard
import app.unit.commands.UnitCommandsFragment
import app.dashboard.GeoFencesFragment
import app.ui.binding.UnitDetailsBinding
import app.dialogs.showUnitInfoMenu
import app.driver.assignment.DriverAssignmentController
import app.list.dpToPx
import app.list.hide
import app.list.show
import app.navigation2.showNavigationAppsChooser
import app.unit.history.UnitHistoryController
import app.model.UnitModel
import app.model.getDistanceFromLabel
import monitoring.MonitoringCardController
import monitoring.MonitoringController
import monitoring.SlidingPanelListener
import app.navigation.BaseMvpView
import app.navigation.ControllerEvent
import app.navigation.EventListener
import app.navigation.ViewStateFragment
import app.navigation.dispatchEvent
import app.prefs.ViewState
import unitcard.UnitCardIndicatorAndSensorTypeSelectionController
import theme.AppTheme
import app.ui.unit.Dimens
import app.unitcard.UnitCardUiState
import app.unitcard.UnitCardViewModel
import app.unitinfo.UnitInfoController
import app.evrizo.CamerasAndMapVisibilityAction
import app.evrizo.HandleBackAction
import evrizo.OpenFilesScreen
import app.evrizo.UnitVideoTab
import app.pelveto.UnitVideoFragment as UnitVideoV2Controller
import app.evrizo.VideoSettingsViewModel
import lannenia.VideoSettingsFragment
import java.util.Locale
import com.facebook.stetho.R as StethoR

/**
 * summaryState chooses which summary list closeDetails reopens, and VIDEO_UNITS_SCREEN also forces
 * the video tab in setTabPosition. itemPositionOnSummary is passed back in the event that reopens
 * that list.
 */
class UnitDetailsController(
        private var unitId: Long,
        private var unitName: String?,
        private var unit: UnitModel?,
        private var summaryState: UnitDetailsController.Companion.Screen,
        private var itemPositionOnSummary: Int
) : ViewStateFragment<UnitDetailsView, UnitDetailsActions, NoOpUnitDetailsViewState>(),
        UnitDetailsView,
        BaseMvpView,
        UnitHistoryController.HistoryListener,
        SlidingPanelListener,
        CloseIndicatorsBannerDialog.ConfirmListener {

    /**
     * Reads the same keys the init block writes. Bundle.getInt returns 0 for a missing key, so an
     * absent FromSummary maps to UNITS_SCREEN rather than NO_SCREEN, and an absent
     * ItemPositionOnSummary becomes 0.
     */
    constructor(args: Bundle) : this(
        args.getLong("UnitId"),
        args.getString("UnitName"),
        args.getParcelable<UnitModel>("unit"),
        UnitDetailsController.Companion.Screen.fromIndex(args.getInt("FromSummary")),
        args.getInt("ItemPositionOnSummary")
    )

    companion object {

        enum class Screen {
            UNITS_SCREEN,
            VIDEO_UNITS_SCREEN,
            GEO_FENCES_SCREEN,
            NO_SCREEN;

            companion object {

                /**
                 * Matches by ordinal. For example, 2 gives GEO_FENCES_SCREEN, while null, a
                 * negative value or 4 and above give NO_SCREEN.
                 */
                fun fromIndex(integer: Int?): Screen = entries.firstOrNull { it.ordinal == integer } ?: NO_SCREEN
            }
        }
    }

    /**
     * The listener handles this by popping the controller directly. It skips the debounce, the
     * summary navigation and the panel events that closeDetails sends.
     */
    data object CloseUnitDetails : ControllerEvent

    /**
     * Pixel height reported for the history page. It is added to the panel height only while the
     * history tab is selected.
     */
    data class OnMinVisibleHistoryHeight(val heightPx: Int) : ControllerEvent

    data class OnUpdate(val fromUnitVideoFullScreen: Boolean) : ControllerEvent

    // Отслеживание времени последнего нажатия для предотвращения повторных срабатываний
    private var lastBackPressTime = 0L

    /**
     * Assigned in onCreateView. Any method that touches it before the view exists throws, because
     * the property is lateinit.
     */
    private lateinit var binding: UnitDetailsBinding
    /**
     * Null until onCreateView. While it is null, updateUnit draws nothing.
     */
    private var cardViewModel: UnitCardViewModel? = null
    /**
     * Created once by setupPager and kept when the view is recreated, so its controllers map
     * outlives a single view.
     */
    private var tabsAdapter: TabsAdapter? = null

    /**
     * Read from the hosting activity on first use and cached. The cast throws if the activity is
     * not a MainActivity. It is first used no earlier than onCreateView.
     */
    private val summaryViewModel: VideoSettingsViewModel by lazy {
        val mainActivity = activity as MainActivity
        val viewModel = mainActivity.unitVideoViewModel

        viewModel
    }

    /**
     * Set by a successful close. While it is true, updateHistoryHeight sends no panel heights.
     * onAttach clears it.
     */
    private var isReleased = false
    /**
     * Raised by refreshView and consumed by the next setTabPosition, which then notifies the
     * visible page once.
     */
    private var isTabSwitchPending = false
    private var currentUnit: UnitModel? = null
    private var hasCommands = false
    private var hasReportTemplates = false

    /**
     * Cleared by drawTrack, and set again on the first page or after UnitsLoaded. While it is
     * false, showUnits keeps the previous hasCommands and hasReportTemplates.
     */
    private var isEditable = true
    /**
     * False only while setTabPosition moves the pager itself. onPageSelected passes this value on
     * to saveUnitDetailsTab.
     */
    private var isProgrammaticScroll = true

    /**
     * historyHeightPx is the last height the history page reported. lastHistoryHeightPx is the
     * last panel height sent, and it is used to skip sending the same value twice.
     */
    private var historyHeightPx = 0
    private var lastHistoryHeightPx = 0
    /**
     * Set by OnUpdate and applied at the next onAttach, after the saved tab is restored, so the
     * video tab wins over the saved one.
     */
    private var openVideoOnResume = false
    /**
     * Never reset, so in this controller's life only the first strip selection is kept from the
     * presenter.
     */
    private var hasTabBeenSelected = false

    /**
     * Holds the tab on screen. Change it only through setSelectedTab, which also tells the
     * monitoring screen.
     */
    private var selectedTab: UnitTab = UnitTab.INFO

    /**
     * Kept in step by onSlidingStateChanged and setTabPosition, and saved as an ordinal in
     * onDetach.
     */
    private var slidingState = SlidingUpLayout.State.Closed

    /**
     * Built once from the same condition setupTabs uses to decide on the video tab. The strip and
     * the pager must agree on their tabs, or index lookups between them stop matching.
     */
    private var tabHelper = UnitTabList(ViewState.isRouteSearchReady && unit?.isVideoUnit == true)

    /**
     * Whether the indicators banner may show. It appears only when this is true and the info tab
     * is selected.
     */
    private var isUnitVisible = false

    /**
     * Copies every constructor value into args, so the Bundle constructor and
     * TabsAdapter.configureRouter read them back under the same keys.
     */
    init {
        args.putLong("UnitId", unitId)
        args.putString("UnitName", unitName)
        args.putParcelable("unit", unit)
        args.putInt("FromSummary", summaryState.ordinal)
        args.putInt("ItemPositionOnSummary", itemPositionOnSummary)
    }

    private val controllerEventListener = object : EventListener {
        override fun onEvent(event: ControllerEvent) {
            when (event) {
                is OnMinVisibleHistoryHeight -> {
                    historyHeightPx = event.heightPx
                    updateHistoryHeight()
                }
                is MonitoringController.UnitsLoaded -> {
                    // Only when a tab other than info is selected: pages past the first are
                    // hidden. Then editing and visibility are switched back on, which shows every
                    // recorded page again.
                    if (selectedTab != UnitTab.INFO) {
                        for (i in 1 until tabHelper.getTabCount()) {
                            (tabsAdapter?.controllers?.get(i) as? UnitDetailsLifecycle)?.onViewHidden()
                        }
                        setEditableState(true)
                        onVisibilityChanged(true)
                    }
                    // Rebinds the pager after every units load, whatever tab is selected.
                    binding.viewPager.adapter?.notifyDataSetChanged()
                }
                CloseUnitDetails -> router.popCurrentController()
                is OnUpdate -> {
                    // Only a true value is stored, so a later false never cancels a pending
                    // request. onAttach consumes it once and resets it.
                    if (event.fromUnitVideoFullScreen) {
                        openVideoOnResume = event.fromUnitVideoFullScreen
                    }
                }
            }
        }
    }

    // Время защиты от повторного нажатия (в миллисекундах)
    private val BACK_DEBOUNCE_MS = 1000L

    /**
     * The presenter comes from the activity-level holder.
     */
    override fun createPresenter(): UnitDetailsActions {
        return mainActivityHolder.unitDetailsPresenter()
    }

    override fun createViewState() = NoOpUnitDetailsViewState()

    override val listener: EventListener get() = controllerEventListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        cardViewModel = mainActivityHolder.unitCardViewModel()
        binding = UnitDetailsBinding.inflate(inflater, container, false)

        setupListeners()
        // Returns early when there is no activity, which leaves the banner without text or click
        // handlers.
        setupIndicatorsMessage()

        return binding.root
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        isReleased = false
        presenter.refreshOnboardingState()
        // Each attach restores the tab that onDetach saved, which also sets up the pager and tabs.
        onResumeUpdate()
        presenter.onUnitChanged(unitId)
        // Announces the restored tab together with the unit id.
        activity?.dispatchEvent(MonitoringController.UnitDetailsChanged(unitId, selectedTab))

        // Runs after the restore, so a pending video request overrides the saved tab. The flag is
        // then cleared so it applies only once.
        if (openVideoOnResume) {
            setSelectedTab(UnitTab.VIDEO)
            openVideoOnResume = false
        }

        // The bottom bar stays hidden while details are attached. closeDetails shows it again.
        activity?.dispatchEvent(MonitoringController.ToggleBottomNavigationBar(false))
        summaryViewModel.subscribe()
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        // Saves the tab and the sliding state as enum ordinals.
        presenter.saveUnitDetailsTab(selectedTab.ordinal, slidingState.ordinal)
        summaryViewModel.unsubscribe()
    }

    /**
     * Always consumes back, so the router never pops on its own. closeDetails makes the decision
     * and applies the debounce.
     */
    override fun handleBack(): Boolean {
        closeDetails()
        return true
    }

    override fun onResumeUpdate() {
        presenter.restoreSelectedTab()
    }

    override fun refreshView() {
        presenter.restoreSelectedTab()
        isTabSwitchPending = true
    }

    override fun onSlidingStateChanged(state: SlidingUpLayout.State, detailsNotShown: Boolean) {
        // Only records the state. setTabPosition sends it on, and onDetach saves it.
        slidingState = state
    }

    override fun drawTrack(event: UnitEvent) {
        // Drawing a track turns editing off, which freezes the menu flags in showUnits.
        setEditableState(false)

        // A marker is created only for types above -2. For example, -1 gets a marker and -2 does
        // not.
        if (event.type > -2) {
            activity?.dispatchEvent(MonitoringController.CreateEventMarker(event))
        }
    }

    override fun drawEvent(
            event: UnitEvent?,
            dayInterval: Pair<Long, Long>?,
    ) {
        activity?.dispatchEvent(MonitoringController.OnEventSelected(event, dayInterval))
    }

    override fun showUnits(units: List<UnitModel>) {
        // Always asks for a fresh load of this unit, even while editing is off.
        presenter.loadUnit(unitId)
        if (isEditable) {
            // If the unit is missing from the list, the previous flags stay as they were.
            val controllerUnit = units.firstOrNull { it.id == unitId }
            if (controllerUnit != null) {
                hasCommands = controllerUnit.hasCommands
                hasReportTemplates = controllerUnit.hasReportTemplates
            }
        }
    }

    private fun closeDetails() {
        // Sent on every back press, including the ones the debounce drops.
        activity?.dispatchEvent(HandleBackAction)

        val currentTime = System.currentTimeMillis()
        // Проверяем, прошло ли достаточно времени с последнего нажатия
        if (currentTime - lastBackPressTime > BACK_DEBOUNCE_MS) {
            lastBackPressTime = currentTime

            // With an empty backstack nothing is popped and no close events are sent, but the
            // timestamp is still updated.
            val shouldClose = router.backstack.isNotEmpty()

            if (shouldClose) {
                router.popCurrentController()
                activity?.dispatchEvent(MonitoringController.CenterOnUnit)

                // Stops this controller, which is already leaving, from sending any more height
                // updates.
                isReleased = true

                activity?.dispatchEvent(MonitoringController.OnUnitDetailClosed)

                // Both unit lists reopen the motion-state list at the saved position. NO_SCREEN
                // reopens nothing.
                when (summaryState) {
                    Screen.VIDEO_UNITS_SCREEN, Screen.UNITS_SCREEN ->
                        activity?.dispatchEvent(GeoFencesFragment.OpenMotionStateUnits(itemPositionOnSummary))
                    Screen.GEO_FENCES_SCREEN ->
                        activity?.dispatchEvent(GeoFencesFragment.OpenGeoFenceUnits(itemPositionOnSummary))
                    else -> {}
                }

                activity?.dispatchEvent(MonitoringController.ToggleBottomNavigationBar(true))
                activity?.dispatchEvent(MonitoringController.UpdateSlidingUpPanel(null))
                activity?.dispatchEvent(MonitoringCardController.UpdateEvent)
            }
        }

        // Runs on every call, including debounced ones. onDetach also unsubscribes when the pop
        // detaches this controller.
        summaryViewModel.unsubscribe()
    }

    /**
     * Called with the confirmation from the banner close dialog opened by the end icon. It hides
     * the banner and asks the presenter to refresh the session.
     */
    override fun onConfirm() {
        isUnitVisible = false
        applyTabVisibility(selectedTab, false)
        presenter.refreshSession()
    }

    override fun setOnboardingRequired(required: Boolean) {
        isUnitVisible = required

        // The banner shows only on the info tab, so onPageSelected applies it again with
        // isUnitVisible whenever the tab changes.
        applyTabVisibility(selectedTab, required)
    }

    override fun drawSpeeding(
            firstEvent: UnitEvent,
            lastEvent: UnitEvent?,
    ) {
        // The speeding event is dispatched only when both ends of the interval are present.
        if (firstEvent != null && lastEvent != null) {
            activity?.dispatchEvent(MonitoringController.CreateSpeedingEvent(firstEvent, lastEvent))
        }
    }

    override fun setTabPosition(position: Int, slidingStateIndex: Int) {
        // The pager is bound before the tabs, so the index lookups and the selection below have an
        // adapter to work with.
        setupPager()

        var tab = tabHelper.getTabAt(position)

        // Opening from the video summary always lands on video, whatever position was saved.
        if (summaryState == Screen.VIDEO_UNITS_SCREEN) {
            tab = UnitTab.VIDEO
        }

        setupTabs(tab)

        // slidingStateIndex must be a valid ordinal of SlidingUpLayout.State, otherwise the array
        // access throws.
        val state = SlidingUpLayout.State.values()[slidingStateIndex]
        slidingState = state
        activity?.dispatchEvent(MonitoringController.UpdateSlidingUpPanelState(state))

        // While this is false, the page listener passes false to saveUnitDetailsTab, which marks
        // the change as coming from here.
        isProgrammaticScroll = false

        val targetIndex = tabHelper.indexOfTab(tab)

        binding.viewPager.currentItem = targetIndex
        // Selecting the strip tab keeps it in step with the pager. If the tab was not already
        // selected, this fires the strip listener, whose first call never reaches
        // presenter.onTabSelected.
        binding.tabLayout.getTabAt(targetIndex)?.select()

        if (isTabSwitchPending) {
            onVisibilityChanged(true)
            isTabSwitchPending = false
        }

        isProgrammaticScroll = true

        // selectedTab follows the resolved index, so a position with no matching tab falls back
        // through getTabOrDefault.
        setSelectedTab(tabHelper.getTabOrDefault(targetIndex))

        presenter.onDismiss()
    }

    override fun showUnit(unit: UnitModel) {
        // currentUnit feeds the menu actions. updateUnit also replaces the unit used for drawing.
        currentUnit = unit
        updateUnit(unit)
    }

    override fun showOnMap(
            latitude: Double,
            longitude: Double,
    ) {
        showNavigationAppsChooser(activity as? MainActivity, latitude, longitude, 0)
    }

    private fun setupIndicatorsMessage() {
        val context = activity ?: return

        val indicators = context.getString(R.string.indicators_and_sensors)
        val message = context.getString(R.string.you_can_configure_sensor, indicators)
        val highlighted = ContextCompat.getColor(context, R.color.colorPrimary)

        val spannable = SpannableStringBuilder(message).apply {
            // Highlights the first place the indicators text appears in the message. If a
            // translation does not contain it, indexOf returns -1 and the text stays plain.
            message.indexOf(indicators)
                    .takeIf { it >= 0 }
                    ?.let {
                        setSpan(
                            ForegroundColorSpan(highlighted),
                            it,
                            it + indicators.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
        }

        binding.indicatorsAndSensorsBanner.setMessage(spannable)

        // The end icon asks for confirmation first, and onConfirm then hides the banner.
        binding.indicatorsAndSensorsBanner.setOnEndIconClickListener {
            (activity as? MainActivity)
                    ?.pushController(CloseIndicatorsBannerDialog(this@UnitDetailsController))
        }

        binding.indicatorsAndSensorsBanner.setOnClickListener {
            presenter.trackIndicatorsBannerShown()

            (activity as? MainActivity)
                    ?.pushController(UnitCardIndicatorAndSensorTypeSelectionController())
        }
    }

    private fun setupTabs(selectedTab: UnitTab) {
        val tabLayout = binding.tabLayout
        val pager = binding.viewPager

        // Info comes first, video is added only under the condition tabHelper was built with, and
        // history comes last.
        val tabs = mutableListOf(R.drawable.info_selector to getStringOrEmpty(R.string.page_title_info))

        if (ViewState.isRouteSearchReady && unit?.isVideoUnit == true) {
            tabs.add(R.drawable.video_selector to getStringOrEmpty(R.string.video))
        }

        tabs.add(R.drawable.history_selector to getStringOrEmpty(R.string.tab_history))

        // Tabs are rebuilt on every call, so repeated restores never add duplicates.
        tabLayout.removeAllTabs()

        for ((iconRes, title) in tabs) {
            tabLayout.addTab(tabLayout.newTab().apply {
                customView = LayoutInflater.from(activity)
                        .inflate(R.layout.tab_unit_details, null)
                        .apply {
                            // Each tab's custom view must contain these icon and title ids, or the
                            // !! throws. setTabIconSelected relies on the same ids.
                            findViewById<ImageView>(StethoR.id.icon)!!.setImageResource(iconRes)
                            findViewById<TextView>(StethoR.id.title)!!.text = title
                        }
            })
        }

        // Icon states are set by hand only for info: index 0 is shown as selected and the rest are
        // not. Other tabs get their state from the listener when they are selected.
        if (selectedTab == UnitTab.INFO) {
            pager.currentItem = tabHelper.indexOfTab(UnitTab.INFO)

            repeat(tabHelper.getTabCount()) { index ->
                tabLayout.getTabAt(index)?.customView?.let { view ->
                    setTabIconSelected(view, index == 0)
                }
            }
        }

        // Cleared first, so repeated setupTabs calls keep a single listener.
        tabLayout.clearOnTabSelectedListeners()
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    pager.currentItem = tab.position
                    setTabIconSelected(tab.view, true)
                    // Redraws the card for the current unit, because the composed content reads
                    // selectedTab.
                    unit?.let { updateUnit(it) }

                    // the first selection comes from restoring the tabs, not from the user
                    if (hasTabBeenSelected) {
                        presenter.onTabSelected(tab.position)
                    }
                    hasTabBeenSelected = true
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    // Moves the pager to the tab being left. TabLayout fires the selected callback
                    // afterwards, which moves it on to the new tab.
                    pager.currentItem = tab.position
                    setTabIconSelected(tab.view, false)
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
    }

    fun onVisibilityChanged(visible: Boolean) {
        if (activity != null) {
            if (visible) {
                // Only the selected tab's page is told to show loading, and the others are told to
                // hide it.
                tabsAdapter?.notifyVisibleTab(tabHelper.indexOfTab(selectedTab))

                // Uses the id from args, which the init block filled from unitId.
                presenter.onUnitChanged(args.getLong("UnitId"))
            } else {
                tabsAdapter?.notifyHidden()

                presenter.requestUnitUpdate()
            }
        }
    }

    override fun setReportExecuting(isReportExecuting: Boolean) {
        currentUnit?.let { unit ->
            presenter.onUnitDetailsClicked()
            // Both bits are required. Example: a null access level becomes 0, so the check fails.
            // A level with only VIEW_BASIC_PROPS set also fails, because the masked value then
            // differs from minRequiredFlag.
            val minRequiredFlag = UnitAccessFlag.VIEW_BASIC_PROPS.bit or UnitAccessFlag.EXEC_REPORTS.bit

            // The report item needs report templates and no report already executing.
            showUnitInfoMenu(
                binding.menuBinding,
                hasCommands,
                hasReportTemplates && !isReportExecuting,
                unit.position != null,
                ((unit.userAccessLevel ?: 0L) and minRequiredFlag) == minRequiredFlag,
                unit.isVideoUnit && unit.hasFullVideoManagementAccess,
                ::onMenuItemSelected
            )
        }
    }

    private fun setupPager() {
        // The adapter is created once and then reused when the view is recreated. It gets the tab
        // count as its saved-page limit only at creation.
        if (tabsAdapter == null) {
            val adapter = TabsAdapter(
                summaryViewModel,
                this,
                tabHelper
            )

            adapter.setMaxPagesToStateSave(adapter.tabHelper.getTabCount())
            tabsAdapter = adapter
        }

        val viewPager = binding.viewPager
        // Binding on each call attaches the kept adapter to the current view's pager.
        viewPager.adapter = tabsAdapter

        // Cleared first, so a reused pager keeps a single listener.
        viewPager.clearOnPageChangeListeners()
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageSelected(position: Int) {
                // Updates selectedTab first, because every step below reads it.
                setSelectedTab(tabHelper.getTabOrDefault(position))

                if (selectedTab == UnitTab.INFO) {
                    // Moving to info hides every page past the first.
                    for (i in 1 until tabHelper.getTabCount()) {
                        (tabsAdapter?.controllers?.get(i) as? UnitDetailsLifecycle)?.onViewHidden()
                    }
                } else if (selectedTab == UnitTab.HISTORY) {
                    presenter.checkHistoryTrackAvailability()
                }

                // Saved with sliding state index 1 on every page change, together with the
                // programmatic flag.
                presenter.saveUnitDetailsTab(selectedTab.ordinal, 1, isProgrammaticScroll)
                tabsAdapter?.notifyVisibleTab(position)

                // Going back to the first page turns editing on again, which shows every page, and
                // tells the pages the panel is visible.
                if (position == 0) {
                    setEditableState(true)
                    this@UnitDetailsController.onVisibilityChanged(true)
                }

                when (selectedTab) {
                    UnitTab.INFO, UnitTab.HISTORY -> binding.unitCardDivider.show()
                    UnitTab.VIDEO -> binding.unitCardDivider.hide()
                }

                // The banner stays visible only on info.
                applyTabVisibility(selectedTab, isUnitVisible)

                binding.viewPager.adapter?.notifyDataSetChanged()
            }
        })
    }

    private fun setTabIconSelected(view: View, isSelected: Boolean) {
        val imageView = view.findViewById<ImageView>(StethoR.id.icon)
        val textView = view.findViewById<TextView>(StethoR.id.title)
        imageView!!.isSelected = isSelected
        textView!!.isSelected = isSelected
    }

    private fun updateUnit(unit: UnitModel) {
        // Stored so that tab changes and setupListeners can redraw with the latest unit.
        this.unit = unit

        val cardModel = cardViewModel
        val videoViewModel = summaryViewModel

        // Nothing is drawn until cardViewModel is set. onCreateView assigns it before setupListeners calls
        // this method.
        if (cardModel != null && videoViewModel != null) {
            // All three loads run on every redraw, including each tab selection.
            cardModel.loadUnitCardConfiguration()
            cardModel.loadAddresses(unit.id, unit.position, unit.getDistanceFromLabel(binding.unitCard.context))
            cardModel.loadGeoFences(unit.id, unit.position)

            // setContent replaces the whole composition. selectedTab is read while composing and
            // is not observed, so a tab change needs another updateUnit call.
            binding.unitCard.setContent {
                AppTheme {
                    if (selectedTab == UnitTab.INFO) {
                        UnitCard(
                            unitCardViewModel = cardModel,
                            unitCardState = UnitCardUiState(unit),
                            onMenu = { presenter.refreshReportState() }
                        )
                    } else {
                        // Both flows are collected as state, so the header recomposes when the
                        // video page switches between live stream and files or when the cameras
                        // are toggled.
                        val videoCardTab = videoViewModel.selectedTabFlow.collectAsState().value

                        // Every tab type other than live stream, including on the history tab,
                        // gets the delete-files icon.
                        val iconVideoSettings = if (videoCardTab == UnitVideoTab.VideoTabType.LIVE_STREAM) {
                            R.drawable.ic_videocam
                        } else {
                            R.drawable.ic_video_delete_files
                        }

                        val cameraEnabled = videoViewModel.camerasEnabledFlow.collectAsState().value

                        val unitCardState = UnitCardUiState(unit)
                        // Live stream with cameras on toggles the cameras and the map. Files
                        // requires full video management access. Every other case gets no menu
                        // action.
                        val onMenuClick: (() -> Unit)? =
                            if (selectedTab == UnitTab.VIDEO && videoCardTab == UnitVideoTab.VideoTabType.LIVE_STREAM) {
                                if (cameraEnabled) {
                                    { activity?.dispatchEvent(CamerasAndMapVisibilityAction) }
                                } else {
                                    null
                                }
                            } else if (selectedTab == UnitTab.VIDEO && videoCardTab == UnitVideoTab.VideoTabType.FILES &&
                                unit.hasFullVideoManagementAccess) {
                                { activity?.dispatchEvent(OpenFilesScreen) }
                            } else {
                                null
                            }

                        SimpleUnitCard(
                            unitCardState = unitCardState,
                            iconVideoSettingsRes = iconVideoSettings,
                            isLoading = false,
                            onEditClick = { presenter.refreshReportState() },
                            onCloseClick = { closeDetails() },
                            onMenuClick = onMenuClick
                        )
                    }
                }
            }
        }

        // Runs even when nothing was drawn, so the panel height follows the latest measurements.
        updateHistoryHeight()
    }

    private fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // The checks are separate ifs on the item id. The matching branch runs, and the method
        // then returns true.
        if (menuItem.itemId == R.id.itemSendCommand) {
            currentUnit?.let(presenter::onSendCommand)
            (activity as? MainActivity)?.pushController(UnitCommandsFragment(longArrayOf(unitId)))
            onVisibilityChanged(false)
        }

        if (menuItem.itemId == R.id.itemShareLocation) {
            presenter.onShareLocation(longArrayOf(unitId))
        }

        if (menuItem.itemId == R.id.itemNavigationApps) {
            presenter.openMapsApp(currentUnit?.position?.lat, currentUnit?.position?.lng)
        }

        if (menuItem.itemId == R.id.copyCoordinates) {
            // Locale.US keeps a dot as the decimal separator whatever the device locale. Example:
            // 55.75 and 37.62 become "55.7500000, 37.6200000".
            val point = String.format(
                Locale.US,
                "%.7f, %.7f",
                currentUnit?.position?.lat,
                currentUnit?.position?.lng
            )
            presenter.onCopyCoordinates(point)
        }

        if (menuItem.itemId == R.id.itemMakeReport) {
            // Closes this screen first, then opens reports for this unit. listOfNotNull drops the
            // null, so the list holds only unitId.
            router.popCurrentController()
            presenter.openReports(listOfNotNull(unitId, null))
        }

        if (menuItem.itemId == R.id.itemBuildTrack) {
            router.popCurrentController()
            currentUnit?.let(presenter::onTrackUnit)
        }

        if (menuItem.itemId == R.id.itemVideoOptions) {
            currentUnit?.let { unit ->
                presenter.onVideoOptions(unit)

                // The settings screen opens only when the unit carries video settings. The
                // presenter is told in either case.
                unit.videoSettings?.let { settings ->
                    val mainActivity = activity!! as MainActivity
                    mainActivity.pushController(VideoSettingsFragment(unit.id, settings))
                }
            }
        }

        if (menuItem.itemId == R.id.itemEditUnit) {
            currentUnit?.let(presenter::onEditUnit)
        }

        if (menuItem.itemId == R.id.itemAssignDriver) {
            // Returns true without opening anything when activity is not a MainActivity.
            val mainActivity = activity as? MainActivity ?: return true
            mainActivity.pushController(DriverAssignmentController(currentUnit))
        }

        return true
    }

    private fun updateHistoryHeight() {
        // Height per tab: on info it is the tab bar plus the card minus 12 dp. On video it adds
        // height_tab_bar, or 0 when resources is null. On history it adds the height from
        // OnMinVisibleHistoryHeight. Example: 48 + 200 + 300 = 548 px on history.
        if (isReleased) return
        // The when expression produces the height for the selected tab, and the chain below sends
        // it.
        when (selectedTab) {
            UnitTab.INFO -> {
                binding.tabLayoutContainer.measuredHeight + binding.unitCard.measuredHeight - dpToPx(12f)
            }
            UnitTab.VIDEO -> {
                (resources?.getDimension(R.dimen.height_tab_bar)?.toInt() ?: 0) +
                        (binding.tabLayoutContainer.measuredHeight + binding.unitCard.measuredHeight)
            }
            else -> {
                binding.tabLayoutContainer.measuredHeight + binding.unitCard.measuredHeight +
                        historyHeightPx
            }
        }
                .takeIf { it != lastHistoryHeightPx }
                ?.let {
                    // Recorded at once, so the same height is skipped on a repeat call even before
                    // the posted action runs.
                    lastHistoryHeightPx = it
                    // Posted to the card view's queue. The lambda reads lastHistoryHeightPx when
                    // it runs, so the newest value is the one sent.
                    binding.unitCard.post {
                        activity?.dispatchEvent(
                            MonitoringController.UpdateSlidingUpPanel(lastHistoryHeightPx)
                        )
                    }
                }
    }

    private fun setupListeners() {
        // Only ACTION_UP centres the map on the unit and consumes the event. Every other action
        // returns false.
        binding.touchOverlay.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                activity?.dispatchEvent(MonitoringController.CenterOnUnit)
                true
            } else {
                false
            }
        }

        // Draws the card immediately when a unit was passed in.
        unit?.let { updateUnit(it) }
    }

    private fun applyTabVisibility(tab: UnitTab, visible: Boolean) {
        binding.indicatorsAndSensorsBanner.visibility =
                if (tab == UnitTab.INFO && visible) View.VISIBLE else View.GONE
    }

    private fun setSelectedTab(tab: UnitTab) {
        selectedTab = tab

        // Dispatched on every call, even when the tab did not change.
        activity?.dispatchEvent(MonitoringController.UnitDetailsChanged(unitId, tab))
    }

    private fun setEditableState(editable: Boolean) {
        isEditable = editable

        // Only enabling notifies pages. Every page in controllers must implement UnitDetailsLifecycle,
        // otherwise the cast throws.
        if (editable) {
            // Every page recorded so far is shown, in the order the pages were configured.
            tabsAdapter?.let { adapter ->
                for ((_, controller) in adapter.controllers) {
                    (controller as UnitDetailsLifecycle).onViewShown()
                }
            }
        }
    }

    /**
     * Builds one child-router page per tab and records each page by position in controllers, so
     * the host controller can notify the pages later.
     */
    private class TabsAdapter(
            private val videoViewModel: VideoSettingsViewModel?,
            private val controller: Controller,
            val tabHelper: UnitTabList
    ) : RouterPagerAdapter(controller) {

        /**
         * Keyed by pager position and iterated in insertion order. An entry is overwritten when
         * its position is configured again and is never removed here.
         */
        val controllers: MutableMap<Int, Controller> = LinkedHashMap()

        /**
         * Unknown page types fall back to the history tag. These tags must match the ones s looks
         * up when router.hasRootController() is true.
         */
        private fun tagFor(page: Controller): String {
            if (page is UnitInfoController) {
                return UnitInfoController.TAG
            }
            if (page is UnitVideoV2Controller) {
                return "UnitVideoV2Controller"
            }
            if (page is UnitHistoryController<*>) {
                return UnitHistoryController.tag!!
            }
            return UnitHistoryController.tag!!
        }

        /**
         * Tells every page that implements BaseMvpView to hide its loading state. Other pages are
         * skipped.
         */
        fun notifyHidden() {
            for ((_, value) in controllers) {
                if (value is BaseMvpView) {
                    value.onLoadingVisibleUpdate(false)
                }
            }
        }

        fun notifyVisibleTab(position: Int) {
            for ((key, value) in controllers) {
                if (value is BaseMvpView) {
                    value.onLoadingVisibleUpdate(key == position)
                }
            }
        }

        override fun getCount(): Int = tabHelper.getTabCount()

        /**
         * When router.hasRootController() is true the page is found by tag. Otherwise a new page is built from the
         * stored keys. Either way it is recorded in controllers.
         */
        override fun configureRouter(router: Router, position: Int) {
            // A router without a root gets a new page built from the host's args.
            val page = if (!router.hasRootController()) {
                when (tabHelper.getTabOrDefault(position)) {
                    UnitTab.INFO -> {
                        val id = controller.args.getLong("UnitId")
                        val name = controller.args.getString("UnitName")
                        val isFromMap = controller.args.getBoolean("IsFromMap")
                        UnitInfoController(id, name, isFromMap)
                    }
                    UnitTab.VIDEO -> {
                        // The shared video view model receives the unit before the page is
                        // created.
                        videoViewModel?.unit = controller.args.getParcelable<UnitModel>("unit")
                        UnitVideoV2Controller(controller.args)
                    }
                    UnitTab.HISTORY -> {
                        val id = controller.args.getLong("UnitId")
                        val name = controller.args.getString("UnitName")
                        // The cast requires the host to be a UnitDetailsController, and the
                        // history page receives it.
                        UnitHistoryController(id, name, controller as UnitDetailsController)
                    }
                }
            } else {
                when (tabHelper.getTabOrDefault(position)) {
                    // Each cast throws if the tagged page is missing or has another type.
                    UnitTab.INFO -> router.getControllerWithTag(UnitInfoController.TAG) as UnitInfoController
                    UnitTab.VIDEO -> router.getControllerWithTag("UnitVideoV2Controller") as UnitVideoV2Controller
                    UnitTab.HISTORY -> router.getControllerWithTag(UnitHistoryController.tag!!) as UnitHistoryController<*>
                }
            }

            controllers[position] = page
            // setRoot runs in both cases with the tag from tagFor, so a restored page is set again
            // under the same tag, with a fade in both directions.
            router.setRoot(RouterTransaction.with(page).tag(tagFor(page)).popChangeHandler(FadeChangeHandler(false)).pushChangeHandler(FadeChangeHandler(false)))
            router.rebindIfNeeded()
        }
    }
}
