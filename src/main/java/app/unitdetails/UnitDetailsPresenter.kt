/*
 * Presents the unit details screen. Most menu actions first post an analytics event whose result
 * is discarded, and then navigate or share. loadUnit shows one unit. onUnitChanged initializes the
 * unit, reloads all units, and registers a one-shot UNIT_UPDATE handler that reloads them again.
 * The unit list reaches the view 300 ms later. The tab is saved as a (unitId, tabIndex) pair and
 * restored as a pair of ints. Every call into the view is wrapped in ifViewAttached. Use-case
 * failures are swallowed, except a failed tab read, which falls back to tab 0.
 */
package app.unitdetails

import android.os.Handler
import app.event.EventSubscriber
import app.event.EventType
import app.gateway.AppSession
import app.mapping.toUnitWithState
import app.model.UnitModel
import app.navigation.EventRegistry
import app.navigation.Navigator
import app.navigation.ShareHelper
import app.reports.interactor.ReportsOfflineChecker
import app.session3.HasActiveSessionTask
import app.usecase.Either
import app.usecase2.GetUnitsWithStates
import app.usecase2.InitializeUnit
import app.usecase2.PostAnalyticsEvent
import app.usecase2.SaveIndexUseCase
import app.usecase2.ScreenViewTask
import app.usecase2.SessionQueryTask
import app.usecase2.UnitDetailsUseCase
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.UnitState
import app.failure.Failure
import ui.AlertConfig
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig

class UnitDetailsPresenter(
    getAllUnits: GetUnitsWithStates,
    subscriber: EventSubscriber,
    getUnit: UnitDetailsUseCase,
    intentNavigator: ShareHelper,
    analyticsPostEvent: PostAnalyticsEvent,
    getUnitInfoTab: SessionQueryTask,
    setUnitInfoTab: SaveIndexUseCase,
    appNavigator: Navigator,
    isReportExecuting: ReportsOfflineChecker,
    analyticsTrackScreen: ScreenViewTask,
    unitInitialization: InitializeUnit,
    isOnboardingForTracksRequired: HasActiveSessionTask,
    sessionRepository: AppSession,
): EventRegistry<UnitDetailsView>(subscriber), UnitDetailsActions {

    private var allUnitsUseCase = getAllUnits
    private var unitUseCase = getUnit
    private var intentNavigator = intentNavigator
    private var analyticsPostEvent = analyticsPostEvent
    private val unitInfoTabUseCase = getUnitInfoTab
    private val setUnitInfoTabUseCase = setUnitInfoTab
    private var appNavigator = appNavigator
    private val isReportExecutingUseCase = isReportExecuting
    private val analyticsTrackScreen = analyticsTrackScreen
    private val unitInitialization = unitInitialization
    private val isOnboardingForTracksRequiredUseCase = isOnboardingForTracksRequired
    private val sessionRepository = sessionRepository

    override fun onEditUnit(unit: UnitModel) {
        // The navigation below does not depend on the analytics result.
        analyticsPostEvent
            .withEvent(AnalyticsEvent("unit_menu", "type", "EDIT"))
            .execute { ignoreEditResult(it) }
        appNavigator.openUnitEdit(unit)
    }

    override fun onCopyCoordinates(coordinates: String) {
        analyticsPostEvent
            .withEvent(AnalyticsEvent("unit_menu", "type", "COPY_COORDINATES"))
            .execute { ignoreCopyResult(it) }
        intentNavigator.shareLocation(coordinates)
    }

    override fun onTrackUnit(unit: UnitModel) {
        analyticsPostEvent
            .withEvent(AnalyticsEvent("unit_menu", "type", "TRACK"))
            .execute { ignoreTrackResult(it) }
        appNavigator.openRootWithUnit(unit)
    }

    override fun onSendCommand(unit: UnitModel) {
        analyticsPostEvent
            .withEvent(AnalyticsEvent("unit_menu", "type", "SEND_COMMAND"))
            .execute { ignoreCommandResult(it) }
    }

    override fun onVideoOptions(unit: UnitModel) {
        // Posts two events with postEvent, a general video_settings event and the unit_menu
        // VIDEO_OPTIONS event, and does not navigate.
        analyticsPostEvent.postEvent(AnalyticsEvent("video_settings"))
        analyticsPostEvent.postEvent(
            AnalyticsEvent("unit_menu", "type", "VIDEO_OPTIONS")
        )
    }

    override fun onShareLocation(unitsIds: LongArray) {
        analyticsPostEvent
            .withEvent(AnalyticsEvent("unit_menu", "type", "SHARE_LOCATION"))
            .execute { ignoreShareResult(it) }

        appNavigator.openUnitsList(unitsIds)
    }

    override fun openMapsApp(
        latitude: Double?,
        longitude: Double?
    ) {
        // Null coordinates are checked inside openMapsAppOnView.
        ifViewAttached { view ->
            openMapsAppOnView(latitude, longitude, view)
        }
    }

    fun refreshUnit(unitId: Long) {
        // Fetches every unit with its state. loadUnitsResult then shows them as a list after a 300
        // ms delay.
        allUnitsUseCase.execute { result ->
            loadUnitsResult(result)
        }
    }

    override fun loadUnit(unitId: Long) {
        // The unit id is set on the use case before execute. A failure leaves the view unchanged.
        unitUseCase
            .setUnitId(unitId)
            .execute { result ->
                handleUnitResult(result)
            }
    }

    override fun onUnitDetailsClicked() {
        analyticsPostEvent
            .withEvent(AnalyticsEvent("unit_menu_open", "type", "button_unit_details"))
            .execute { ignoreTrackingResult(it) }
    }

    override fun requestUnitUpdate() {
        // Drops any pending UNIT_UPDATE handler, such as the one-shot handler registered by
        // onUnitChanged.
        unsubscribe(EventType.UNIT_UPDATE)
    }

    override fun destroy() {
        super.destroy()
        // Keeps the one-shot UNIT_UPDATE handler from staying registered after the presenter is
        // destroyed.
        unsubscribe(EventType.UNIT_UPDATE)
    }

    override fun refreshReportState() {
        ifViewAttached { view ->
            showReportState(view)
        }
    }

    override fun restoreSelectedTab() {
        // Delivers an untyped result that handleTabResult casts to a pair.
        unitInfoTabUseCase.execute { result ->
            handleTabResult(result)
        }
    }

    override fun saveUnitDetailsTab(
        unitId: Int,
        tabIndex: Int,
        isSubpage: Boolean
    ) {
        // Stored as Pair(unitId, tabIndex). isSubpage is not passed on.
        setUnitInfoTabUseCase
            .withIndex(Pair(unitId, tabIndex))
            .execute()
    }

    override fun onDismiss() {
        // Records a screen view named path_unit_details.
        analyticsTrackScreen
            .setScreenName("path_unit_details")
            .execute { ignoreDetailsResult(it) }
    }

    override fun trackIndicatorsBannerShown() {
        analyticsPostEvent
            .withEvent(AnalyticsEvent("indicators_settings_view", "source", "banner"))
            .execute { ignoreIndicatorsResult(it) }
    }

    override fun onUnitChanged(unitId: Long) {
        // Order: the unit is initialized, all units are reloaded at once, and then the next
        // UNIT_UPDATE triggers one more reload. Calling this again adds another one-shot handler.
        unitInitialization.initializeUnit(unitId)
        refreshUnit(unitId)

        subscribeOnce(EventType.UNIT_UPDATE) {
            refreshUnitAfterUpdate(unitId)
        }
    }

    override fun onTabSelected(tabPosition: Int) {
        analyticsPostEvent
            .withEvent(
                AnalyticsEvent(
                    "unit_tab",
                    "unit_tab_param",
                    if (tabPosition == 0) "info" else "history"
                )
            )
            .execute { ignoreTabResult(it) }
    }

    override fun checkHistoryTrackAvailability() {
        // Both conditions must hold: the session is not external and the remote config flag is
        // true. Otherwise nothing happens.
        if (!AlertConfig.isExternalSession &&
            Firebase.remoteConfig.getBoolean("android_enable_history_track_button")
        ) {
            // Only a true result opens the map screen. False or a failure does nothing.
            isOnboardingForTracksRequiredUseCase.execute { result ->
                handleHistoryResult(result)
            }
        }
    }

    override fun openReports(itemIds: List<Long>) {
        analyticsPostEvent
            .withEvent(AnalyticsEvent("unit_menu", "type", "REPORT_FROM_MENU"))
            .execute { ignoreReportResult(it) }
        appNavigator.openRootWithItems(itemIds)
    }

    override fun refreshOnboardingState() {
        ifViewAttached { view ->
            bindOnboardingState(view)
        }
    }

    override fun refreshSession() {
        // Turns the banner off in the session. refreshOnboardingState reads the same session flag
        // afterwards.
        sessionRepository.disableIndicatorsAndSensorsBanner()
    }

    /**
     * These callbacks serve analytics calls whose outcome is not needed. Both success and failure
     * are discarded.
     */
    private fun ignoreTrackResult(result: Either<Failure, Unit>) {}

    private fun ignoreCopyResult(result: Either<Failure, Unit>) {}

    private fun ignoreEditResult(result: Either<Failure, Unit>) {}

    private fun ignoreReportResult(result: Either<Failure, Unit>) {}

    private fun ignoreTrackingResult(result: Either<Failure, Unit>) {}

    private fun ignoreAnalyticsResult(result: Either<Failure, Unit>) {}

    private fun ignoreIndicatorsResult(result: Either<Failure, Unit>) {}

    private fun ignoreTabResult(result: Either<Failure, Unit>) {}

    private fun ignoreCommandResult(result: Either<Failure, Unit>) {}

    private fun ignoreShareResult(result: Either<Failure, Unit>) {}

    private fun ignoreDetailsResult(result: Either<Failure, Unit>) {}

    private fun showReportState(view: UnitDetailsView) {
        // The view's report-executing flag is set to the result of isDisconnected().
        view.setReportExecuting(isReportExecutingUseCase.isDisconnected())
    }

    private fun handleUnitResult(result: Either<Failure, Pair<AppUnit, UnitState?>>) {
        // A failure changes nothing on the view. A success is mapped and shown.
        result.fold(
            fnLeft = { error -> ignoreError(error) },
            fnRight = { unitWithState -> showLoadedUnit(unitWithState) }
        )
    }

    private fun ignoreError(failure: Failure) {
        // Presenter ignores error details.
    }

    private fun showLoadedUnit(
        unitWithState: Pair<AppUnit, UnitState?>
    ) {
        ifViewAttached { view ->
            bindUnitToView(unitWithState, view)
        }
    }

    private fun bindUnitToView(
        unitWithState: Pair<AppUnit, UnitState?>,
        view: UnitDetailsView
    ) {
        // Maps the AppUnit together with its possibly null state into the UnitModel the view
        // expects.
        view.showUnit(
            unitWithState.first.toUnitWithState(
                unitWithState.second
            )
        )
    }

    private fun handleTabResult(result: Either<Failure, Any>) {
        result.fold(
            fnLeft = { onTabLoadError() },
            fnRight = { handleTabIndexResult(it as Pair<Int, Int>) }
        )
    }

    private fun onTabLoadError() {
        ifViewAttached { view ->
            selectDefaultTab(view)
        }
    }

    /**
     * Fallback when the saved tab cannot be read. Tab 0 is selected, and the second argument goes
     * into the view's slidingStateIndex parameter.
     */
    private fun selectDefaultTab(view: UnitDetailsView) {
        view.setTabPosition(0, 1)
    }

    private fun handleTabIndexResult(tabData: Pair<Int, Int>) {
        ifViewAttached { view ->
            bindTabIndex(tabData, view)
        }
    }

    private fun bindTabIndex(
        tabData: Pair<Int, Int>,
        view: UnitDetailsView
    ) {
        // For example, the pair (2, 1) becomes setTabPosition(2, 1), with tab position 2 and
        // sliding state index 1.
        view.setTabPosition(tabData.first, tabData.second)
    }

    private fun openMapsAppOnView(
        latitude: Double?,
        longitude: Double?,
        view: UnitDetailsView
    ) {
        if (latitude == null || longitude == null) return
        analyticsPostEvent
            .withEvent(AnalyticsEvent("unit_menu", "type", "OPEN_MAPS_APP"))
            .execute { ignoreAnalyticsResult(it) }
        // Both coordinates are non-null here. A missing one returns above, before any
        // analytics event is posted.
        view.showOnMap(latitude, longitude)
    }

    private fun bindOnboardingState(view: UnitDetailsView) {
        // Onboarding is shown as required exactly when the session still has the indicators and
        // sensors banner enabled.
        view.setOnboardingRequired(sessionRepository.isIndicatorsAndSensorsBannerEnabled())
    }

    private fun handleHistoryResult(result: Either<Failure, Boolean>) {
        result.fold(
            fnLeft = { error -> ignoreHistoryError(error) },
            fnRight = { isOnboardingRequired -> navigateIfEnabled(isOnboardingRequired) }
        )
    }

    private fun ignoreHistoryError(failure: Failure) {
        // Presenter ignores error details.
    }

    private fun navigateIfEnabled(isOnboardingRequired: Boolean) {
        if (isOnboardingRequired) {
            appNavigator.openMapScreen()
        }
    }

    private fun refreshUnitAfterUpdate(unitId: Long) {
        refreshUnit(unitId)
    }

    private fun loadUnitsResult(result: Either<Failure, Map<AppUnit, UnitState?>>) {
        // A failure leaves the current list as it is. A success is shown after a delay.
        result.fold(
            fnLeft = { error -> ignoreLoadError(error) },
            fnRight = { displayItems -> scheduleUnitsDisplay(displayItems) }
        )
    }

    private fun ignoreLoadError(failure: Failure) {
        // Presenter ignores error details.
    }

    private fun scheduleUnitsDisplay(
        displayItems: Map<AppUnit, UnitState?>
    ): Boolean {
        // A Handler made with no arguments uses the calling thread's Looper and throws on a thread
        // that has none. postDelayed returns true when the callback is queued.
        return Handler().postDelayed({
            showUnitsDelayed(displayItems)
        }, 300L)
    }

    private fun showUnitsDelayed(
        displayItems: Map<AppUnit, UnitState?>
    ) {
        ifViewAttached { view ->
            bindUnitList(displayItems, view)
        }
    }

    private fun bindUnitList(
        displayItems: Map<AppUnit, UnitState?>,
        view: UnitDetailsView
    ) {
        // Each map entry becomes one UnitModel, and the list follows the map's iteration order.
        view.showUnits(
            displayItems.entries.map { entry ->
                entry.key.toUnitWithState(
                    entry.value
                )
            }
        )
    }
}
