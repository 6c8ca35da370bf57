/*
 * Hosts a monitoring card whose child router shows one screen at a time: a groups list, a units
 * list or a statuses screen. The presenter supplies settings through showCardSettings, which
 * builds the tab buttons and wires the search field and menu. Tab choice and list mode are written
 * back through the presenter. Panel state changes from the host arrive in onSlidingStateChanged
 * and, together with item counts that child screens send as ItemsChangedEvent, decide whether the
 * collapsing toolbar scrolls or stays pinned. Focusing search forces the panel fully open and
 * keeps the previous state in pendingSlideState, so hideSearchMode can restore it later.
 * onCreateView must run before anything that touches binding or backstack.
 */
package monitoring

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import app.dashboard.GeoFencesFragment
import app.groups.GroupsFragment
import app.list.hide
import app.list.setOnTextChanged
import app.list.show
import app.navigation.ControllerEvent
import app.navigation.EventListener
import app.navigation.LoadingView
import app.navigation.ScreenMessages
import app.navigation.TextCallback
import app.navigation.ViewStateFragment
import app.navigation.dispatchEvent
import app.ui.binding.MonitoringCardBinding
import app.units2.UnitsFragment
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.jalberix.wialon.domain.entities.MonitoringCardSettingsDomain
import com.jalberix.wialon.domain.entities.MonitoringCardSettingsDomain.Tab
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.support.views.SlidingUpLayout
import com.jalberix.wialon_local_1504.R
import monitoring.MonitoringController.UpdateSlidingUpPanelState
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.Router

class MonitoringCardController() : ViewStateFragment<MonitoringCardView, MonitoringCardContract, MonitoringCardStateSaver>(),
    MonitoringCardView, SlidingPanelListener {
    /**
     * Carries the number of items a child screen shows; the listener stores it in itemCount and
     * re-runs the app bar thresholds in updateSlideLayout.
     */
    data class ItemsChangedEvent(val itemCount: Int) : ControllerEvent {
        override fun toString() = "OnItemsChanged(itemCount=$itemCount)"
    }

    /**
     * Makes the top child screen show its empty state, but only if it implements LoadingView.
     */
    data object UpdateEvent : ControllerEvent {
        override fun toString() = "Update"
    }

    /**
     * Links a tab to the generated id of its toggle button, so a checked id from the toggle group
     * can be mapped back to a tab.
     */
    data class MonitoringTabItem(
        val viewId: Int,
        val tab: Tab,
        val title: String
    ) {
        override fun toString() = "MonitoringToggleButton(viewId=$viewId, tab=$tab, title=$title)"
    }

    companion object

    /**
     * Null until a child reports a count or statuses reads it from the arguments; while null,
     * updateSlideLayout leaves the toolbar unchanged on the monitoring tab.
     */
    private var itemCount: Int? = null
    /**
     * Last panel state received while unit details were not shown; null until the first such
     * change.
     */
    private var slideState: SlidingUpLayout.State? = null
    /**
     * Panel state captured when search begins; dismissSlidingLayout uses it once and then clears
     * it.
     */
    private var pendingSlideState: SlidingUpLayout.State? = null

    private var tabItems: List<MonitoringTabItem> = emptyList()

    private lateinit var binding: MonitoringCardBinding
    private val mainActivity by lazy {
        checkNotNull(activity as? MainActivity) {
            "Controller is not attached to activity"
        }
    }

    private var settings: MonitoringCardSettingsDomain = MonitoringCardSettingsDomain()
    private var selectedTab: Tab = Tab.MONITORING
    /**
     * Set to true only while bindTabs checks the initial button, so that programmatic selection is
     * not reported through presenter.onAction as a user switch.
     */
    private var isActive = true
    /**
     * Child router over contentContainer, created in onCreateView; each path method returns early
     * while it is null.
     */
    private var backstack: Router? = null

    private val eventListener = object : EventListener {
        override fun onEvent(controllerEvent: ControllerEvent) {
            when {
                controllerEvent == UpdateEvent -> {
                    refreshBackstack(backstack)
                }

                controllerEvent is ItemsChangedEvent -> {
                    itemCount = controllerEvent.itemCount
                    updateSlideLayout()
                }
            }
        }
    }

    override fun createPresenter(): MonitoringCardContract {
        return mainActivityHolder.monitoringCardPresenter()
    }

    /**
     * Creates one button per configured tab, each with a fresh view id, and hides the group when
     * there is only one tab. It then checks the saved tab and needs at least one tab, because
     * first() throws on an empty list.
     */
    private fun bindTabs() {
        val tabs = settings.tabs
        if (tabs.size == 1) {
            binding.monitoringButtonToggleGroup.hide()
        }
        tabItems = tabs.map { tab ->
            MonitoringTabItem(
                viewId = View.generateViewId(),
                tab = tab,
                title = when (tab) {
                    Tab.MONITORING -> getStringOrEmpty(R.string.tab_units)
                    Tab.SUMMARY -> getStringOrEmpty(R.string.summary)
                }
            )
        }
        tabItems.forEach { item ->
            binding.monitoringButtonToggleGroup.addView(createTabButton(item))
        }

        // Falls back to the first configured tab when the saved tab is not among the current
        // settings.
        val selectedTabItem = tabItems.find { it.tab == selectedTab } ?: tabItems.first()
        isActive = true
        binding.monitoringButtonToggleGroup.apply {
            // The listener is added before check(), so the initial selection also runs the tab
            // logic and sets the child router's root.
            addOnButtonCheckedListener(TabToggleListener())
            // Ids are regenerated on every bind, so the selection comes from selectedTab and not
            // from saved view state.
            isSaveEnabled = false
            isSingleSelection = true
            // With single and required selection, one button always stays checked, and tapping the
            // checked button does not clear it.
            isSelectionRequired = true
            elevation = 0f
            check(selectedTabItem.viewId)
        }
        isActive = false
    }


    private inner class TabToggleListener : MaterialButtonToggleGroup.OnButtonCheckedListener {
        override fun onButtonChecked(group: MaterialButtonToggleGroup, checkedId: Int, isChecked: Boolean) {
            // In single selection, the previously checked button also reports an unchecked event;
            // only the newly checked one is handled.
            if (!isChecked)
                return
            val selected = tabItems.find { it.viewId == checkedId } ?: return
            if (!isActive) {
                presenter.onAction("switch_monitoring_tab")
            }
            selectedTab = selected.tab
            presenter.saveTab(selectedTab)
            updateSlideLayout()
            // The monitoring tab shows the units list (not in map mode) or the groups list,
            // depending on settings.unitsShown. The summary tab hides the bar, leaves search mode,
            // restores the panel and shows statuses.
            when (selected.tab) {
                Tab.MONITORING -> {
                    showMonitoringBar()
                    if (settings.unitsShown) {
                        applyUnitsPath(false)
                    } else {
                        applyMonitoringPath()
                    }
                }

                Tab.SUMMARY -> {
                    hideMonitoringBar()
                    hideSearchMode(true)
                    applyStatusesPath()
                }
            }
        }
    }

    private fun bindSearchField() {
        // Each change in the text is sent to the top child screen if it implements ScreenMessages;
        // the clear button is shown only while there is text.
        binding.itemSearchField.setOnTextChanged { text ->
            binding.clearItemSearchField.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
            (backstack?.backstack?.lastOrNull()?.controller as? ScreenMessages)?.showText(text)
        }
        binding.clearItemSearchField.setOnClickListener {
            binding.itemSearchField.text.clear()
        }

        // Gaining focus starts search mode, which opens the panel fully.
        binding.itemSearchField.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                beginSlidingAnimation()
            }
        }

        binding.disableSearchMode.setOnClickListener {
            hideSearchMode(true)
        }
    }

    /**
     * Entry point from the presenter; binding must already exist. A null tab keeps the current
     * selectedTab.
     */
    override fun showCardSettings(settings: MonitoringCardSettingsDomain, tab: Tab?) {
        this.settings = settings
        tab?.let { selectedTab = it }

        bindTabs()
        bindSearchField()
        bindMenuButton()
    }

    override fun onSaveViewState(view: View, outState: Bundle) {
        super.onSaveViewState(view, outState)
        // The item count is kept in the arguments and read back when the statuses path is opened.
        requireArguments().putInt("monitoring_item_count", itemCount ?: 0)
    }

    private fun createTabButton(
        item: MonitoringTabItem,
    ): MaterialButton = MaterialButton(
        ContextThemeWrapper(
            mainActivity,
            R.style.Widget_MaterialComponents_Button_OutlinedButton
        )
    ).apply {
        id = item.viewId
        // Weight 1 splits the toggle row evenly among the buttons.
        layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            1f
        )
        text = item.title
        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_small))
        setTextColor(ContextCompat.getColorStateList(context, R.color.toggle_button_text))
        isAllCaps = false
        backgroundTintList = ContextCompat.getColorStateList(context, R.color.toggle_button_background)
        strokeColor = ContextCompat.getColorStateList(context, R.color.toggle_button_stroke)
        letterSpacing = 0f
        stateListAnimator = null
        isSaveEnabled = false
        // Zero insets remove MaterialButton's default vertical padding around the background.
        insetTop = 0
        insetBottom = 0
    }

    private fun bindMenuButton() {
        binding.openMonitoringMenu.setOnClickListener {
            showPopupMenu()
        }
    }

    private fun hideMonitoringBar() {
        binding.monitoringBar.hide()
    }

    private fun showMonitoringBar() {
        binding.monitoringBar.show()
    }

    private fun showPopupMenu() {
        val layoutInflater = mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView = layoutInflater.inflate(R.layout.popup_monitoring, null)
        // The last argument makes the popup focusable, so it takes input and closes on an outside
        // touch.
        val popupWindow = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )

        popupWindow.apply {
            setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(mainActivity, android.R.color.transparent)))
            isOutsideTouchable = true
            elevation = 10f
        }

        val selectItems = popupView.findViewById<LinearLayout>(R.id.selectItems)!!
        val switchToGroupView = popupView.findViewById<LinearLayout>(R.id.switchToGroupView)!!
        val switchToUnitView = popupView.findViewById<LinearLayout>(R.id.switchToUnitView)!!
        val configureUnitCard = popupView.findViewById<LinearLayout>(R.id.configureUnitCard)!!

        // Only one switch entry is shown: the one for the mode that is not active.
        when {
            settings.unitsShown -> switchToUnitView.hide()
            else -> switchToGroupView.hide()
        }

        selectItems.setOnClickListener {
            // Passes the current list mode so the presenter can open item selection for units or
            // for groups.
            presenter.setNavigationVisible(settings.unitsShown)
            popupWindow.dismiss()
        }

        configureUnitCard.setOnClickListener {
            presenter.openMonitoringMenu()
            popupWindow.dismiss()
        }

        switchToGroupView.setOnClickListener {
            // The new root is set before the flag changes; the settings copy is then saved so the
            // choice lasts.
            applyMonitoringPath()
            settings = settings.copy(unitsShown = false)
            presenter.saveSettings(settings)
            presenter.onAction("switch_worklist_view")
            popupWindow.dismiss()
        }

        switchToUnitView.setOnClickListener {
            applyUnitsPath(true)
            settings = settings.copy(unitsShown = true)
            presenter.saveSettings(settings)
            presenter.onAction("switch_worklist_view")
            popupWindow.dismiss()
        }

        // getLocationInWindow writes x to index 0 and y to index 1; with NO_GRAVITY, the popup's
        // top-left corner sits on the menu button's top-left corner.
        val location = IntArray(2)
        binding.openMonitoringMenu.getLocationInWindow(location)
        popupWindow.showAtLocation(binding.openMonitoringMenu, Gravity.NO_GRAVITY, location[0], location[1])
    }

    private fun applyStatusesPath() {
        // The path becomes the router's root, replacing the other tab's path.
        val backstackHolder = backstack ?: return
        // The path becomes the router's root, replacing the other tab's path.
        run {
            // Falls back to the count saved by onSaveViewState. getInt returns 0 when the key is
            // absent; for example, a saved count of 5 gives GeoFencesFragment(5).
            if (null == itemCount) {
                itemCount = requireArguments().getInt("monitoring_item_count")
            }
            val geoFencesController = GeoFencesFragment(itemCount ?: 0)
            val transaction = RouterTransaction.with(geoFencesController)
            backstackHolder.setRoot(transaction)
        }
        presenter.trackScreen("path_statuses")
    }

    private fun applyMonitoringPath() {
        val backstackHolder = backstack ?: return
        run {
            val groupsController = GroupsFragment()
            val transaction = RouterTransaction.with(groupsController)
            backstackHolder.setRoot(transaction)
            // After setRoot, the new groups screen is the top of the backstack, so the hint
            // callback attaches to it.
            bindHintListener()
        }
        presenter.trackScreen("path_monitoring")
    }

    /**
     * mapMode is true when opened from the popup switch and false when opened by the tab toggle.
     */
    private fun applyUnitsPath(mapMode: Boolean) {
        val backstackHolder = backstack ?: return
        run {
            val groupsController = UnitsFragment(mapMode)
            val transaction = RouterTransaction.with(groupsController)
            backstackHolder.setRoot(transaction)
            bindHintListener()
        }
        presenter.trackScreen("path_monitoring")
    }

    private fun refreshBackstack(backstack: Router?) {
        backstack ?: return
        val controller = backstack.backstack?.lastOrNull()?.controller
        if (controller is LoadingView) {
            controller.showEmpty()
        }
    }

    /**
     * Chooses the toolbar behaviour. When the panel is half open (Opened) on the monitoring tab, 0
     * or 1 items pin the toolbar, and 2 or more let it scroll. When fully open, up to 2 items pin
     * it, so 3 items scroll. Closed always pins it. A null state makes the toolbar scroll on the
     * summary tab and leaves it unchanged on monitoring.
     */
    private fun updateSlideLayout() {
        when (slideState) {
            SlidingUpLayout.State.Opened ->
                when (selectedTab) {
                    Tab.MONITORING ->
                        when (itemCount) {
                            null -> Unit
                            in 0..1 -> expandAppBar()
                            else -> collapseAppBar()
                        }

                    else -> collapseAppBar()
                }

            SlidingUpLayout.State.FullyOpened ->
                when (selectedTab) {
                    Tab.MONITORING ->
                        when (itemCount) {
                            null -> Unit
                            in 0..2 -> expandAppBar()
                            else -> collapseAppBar()
                        }

                    else -> collapseAppBar()
                }

            SlidingUpLayout.State.Closed -> expandAppBar()

            null -> if (selectedTab != Tab.MONITORING) collapseAppBar()
        }
    }

    /**
     * A fresh view state starts in loading.
     */
    override fun onNewViewStateInstance() {
        setLoadingVisible(true)
    }

    override fun showEmpty() {
        super.showEmpty()
    }

    override fun setErrorVisible(visible: Boolean) {
        super.setErrorVisible(visible)
    }

    override fun setLoadingVisible(visible: Boolean) {
    }

    /**
     * Lets the top child screen set the search hint; updates are skipped once the view is
     * detached, because binding would then point at a destroyed view.
     */
    private fun bindHintListener() {
        (backstack?.backstack?.lastOrNull()?.controller as? ScreenMessages)?.setCallback(object : TextCallback {
            override fun accept(t: String) {
                if (view != null && t != null) {
                    binding.itemSearchField.hint = t
                }
            }
        })
    }

    override fun onSlidingStateChanged(state: SlidingUpLayout.State, detailsNotShown: Boolean) {
        // Any state other than fully open ends search mode without restoring the panel, since the
        // user has already moved it.
        if (state != SlidingUpLayout.State.FullyOpened) {
            hideSearchMode(false)
        }

        // Changes are stored and saved only while no unit details are shown; otherwise the app bar
        // is still re-evaluated against the last stored state.
        if (detailsNotShown) {
            slideState = state
            settings = settings.copy(
                state = when (state) {
                    SlidingUpLayout.State.Opened -> MonitoringCardSettingsDomain.State.HALF_EXPANDED
                    SlidingUpLayout.State.FullyOpened -> MonitoringCardSettingsDomain.State.EXPANDED
                    SlidingUpLayout.State.Closed -> MonitoringCardSettingsDomain.State.COLLAPSED
                }
            )

            presenter.saveSettings(settings)
        }
        updateSlideLayout()
    }

    private fun collapseAppBar() {
        binding.collapsingToolbarLayout.apply {
            // The params object is assigned back and layout is requested so the AppBarLayout picks
            // up the new scroll flags.
            val params = layoutParams as AppBarLayout.LayoutParams
            // The toolbar scrolls away with the content and comes back on any downward scroll.
            params.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
            layoutParams = params
            requestLayout()
        }
    }

    private fun expandAppBar() {
        binding.collapsingToolbarLayout.apply {
            val params = layoutParams as AppBarLayout.LayoutParams
            // The toolbar stays fixed and does not scroll with the content.
            params.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL
            layoutParams = params
            requestLayout()
        }
    }

    private fun hideSearchMode(restorePanelState: Boolean) {
        binding.openMonitoringMenu.show()
        binding.disableSearchMode.hide()
        binding.itemSearchField.text.clear()
        binding.itemSearchField.clearFocus()
        hideKeyboardIfShown()
        if (restorePanelState)
            // Posting defers the restore until after the current event and layout pass have
            // finished.
            binding.root.post { dismissSlidingLayout() }
    }

    private fun dismissSlidingLayout() {
        // Sends the captured state back to the host; nothing is sent if search mode never began.
        pendingSlideState?.let { pendingSlideState ->
            mainActivity.dispatchEvent(UpdateSlidingUpPanelState(pendingSlideState))
        }
        pendingSlideState = null
    }

    private fun beginSlidingAnimation() {
        // Saves the state before forcing the panel fully open, so it can be restored when search
        // ends.
        pendingSlideState = slideState
        binding.openMonitoringMenu.hide()
        binding.disableSearchMode.show()

        mainActivity.dispatchEvent(
            event = UpdateSlidingUpPanelState(state = SlidingUpLayout.State.FullyOpened)
        )

        // Tells the top child screen, by message code, which panel state search started from; null
        // is sent when no state is known.
        when (pendingSlideState) {
            SlidingUpLayout.State.Opened -> (backstack?.backstack?.lastOrNull()?.controller as? ScreenMessages)?.onMessage("_c")

            SlidingUpLayout.State.FullyOpened -> (backstack?.backstack?.lastOrNull()?.controller as? ScreenMessages)?.onMessage("_t")

            SlidingUpLayout.State.Closed -> (backstack?.backstack?.lastOrNull()?.controller as? ScreenMessages)?.onMessage("_b")

            null -> (backstack?.backstack?.lastOrNull()?.controller as? ScreenMessages)?.onMessage(null)
        }
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        // Resets the search UI on each new view; at this point pendingSlideState is normally null,
        // so no panel event is sent.
        hideSearchMode(true)
    }

    override val listener: EventListener get() = eventListener

    override fun createViewState(): MonitoringCardStateSaver {
        return MonitoringCardStateSaver()
    }

    override fun onLoadingChanged(visible: Boolean) {
        setLoadingVisible(true)
    }

    override fun handleBack(): Boolean {
        // Back is handled by the child router first; super is used only when no child router
        // exists.
        return backstack?.handleBack() ?: super.handleBack()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        // The view is not attached here because Conductor adds it to the container itself.
        binding = MonitoringCardBinding.inflate(inflater, container, false)
        // Child screens are placed inside contentContainer, within the card.
        backstack = getChildRouter(binding.contentContainer)
        return binding.root
    }
}
