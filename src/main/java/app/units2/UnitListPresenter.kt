/*
 * Connects a units screen to use cases, the event bus and navigation. Attaching a view starts
 * three async checks: the promo flag, the new-units flag and the monitoring-mode flag. loadUnits
 * updates the session flags, then subscribes to UNIT_UPDATE and starts polling. Each update
 * reloads the unit map through getUnits, stores its ids and count, and pushes name-sorted models
 * to the view. pendingUpdateId keeps the subscription to one, isLoadingUnits drops overlapping
 * fetches, and isReloading marks the first list shown after a reload. Menu callbacks post
 * analytics events, then navigate or share, and destroy removes the update subscription.
 */
package app.units2

import app.event.EventSubscriber
import app.event.EventType
import app.gateway.AppSession
import app.gateway.UnitRepository
import app.list.bucketLabel
import app.list.rangeLabel
import app.mapping.sortUnitsByName
import app.mapping.toUnitWithState
import app.model.UnitModel
import app.navigation.EventRegistry
import app.navigation.Navigator
import app.navigation.ShareHelper
import app.reports.interactor.ReportsOfflineChecker
import app.session.tasks.ActiveSessionCheckTask
import app.session.tasks.SessionCloseTask
import app.session.tasks.SessionResetTask
import app.session2.ItemSessionSyncUseCase
import app.session2.SessionFetchUseCase
import app.styleable.Logger2
import app.sylatra.PendingItemsWorker
import app.sylatra.UnitsSyncWorker
import app.usecase2.ClearSession
import app.usecase2.ClearSessionUseCase
import app.usecase2.GetHasItemsFlag
import app.usecase2.PollItemStates
import app.usecase2.PostAnalyticsEvent
import app.usecase2.UnitStateMapUseCase
import app.usecase2.UnitStatesApplyTask
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.UnitState
import unitcard.CameFrom

internal class UnitListPresenter(
        private var getUnits: UnitStateMapUseCase,
        private var updateSessionItems: ItemSessionSyncUseCase,
        private val areNewMonitoringItemsAvailable: PendingItemsWorker,
        private val subscriber: EventSubscriber,
        private val itemRepository: UnitRepository,
        private val appNavigator: Navigator,
        private val intentNavigator: ShareHelper,
        private val listenEvents: PollItemStates,
        private var analyticsPostEvent: PostAnalyticsEvent,
        private var isReportExecuting: ReportsOfflineChecker,
        private var isNewUnitsAvailable: GetHasItemsFlag,
        private var addNewUnits: ClearSession,
        private var clearNewUnits: ClearSessionUseCase,
        private val addUnitsIfMonitoringListIsEmpty: UnitsSyncWorker,
        private var isHostingMonitoringMode: SessionFetchUseCase,
        private val updateMonitoringUnits: UnitStatesApplyTask,
        private val sessionRepository: AppSession,
        private val isPromoForCustomizableUnitCardRequired: ActiveSessionCheckTask,
        private val hidePromoForCustomizableUnitCard: SessionResetTask,
        private val skipPromoForCustomizableUnitCard: SessionCloseTask

) : EventRegistry<UnitsView>(subscriber), UnitListPresenter2 {

    //region variables
    private var unitCount = 0
    /**
     * Ids from the last loaded map, used by deleteUnit to build a selection that covers every
     * known unit.
     */
    private var unitIds: List<Long> = ArrayList()
    private var isFiltered = false
    private var isInitialLoad = true
    /**
     * Id returned by subscriber.subscribe for UNIT_UPDATE. Empty means not yet subscribed, and
     * destroy unsubscribes with it.
     */
    private var pendingUpdateId = ""
    /**
     * Passed to the next showUnits and then cleared, so only the first list shown after loadUnits
     * is marked as a reload.
     */
    private var isReloading = false
    /**
     * Guards fetchMonitoringUnits, so a call that comes while getUnits is running is dropped, not
     * queued.
     */
    private var isLoadingUnits = false
    //endregion

    //region private
    private fun subscribeUnitCreated() {
        subscribeOnce(EventType.UNIT_CREATED) {
            observeData()
        }
    }

    private fun subscribeUpdates() {
        // The first call starts polling and subscribes. Later calls only refetch, so repeated
        // loadUnits calls never stack subscriptions.
        if (pendingUpdateId.isEmpty()) {
            listenEvents.configure(true)
                    .execute()

            pendingUpdateId = subscriber.subscribe(EventType.UNIT_UPDATE) {
                fetchMonitoringUnits()
            }
        } else {
            fetchMonitoringUnits()
        }
    }

    private fun saveSelection(map: Map<Long, Boolean>) {
        analyticsPostEvent.withEvent(AnalyticsEvent("list_swipe"))
                .execute { }
        // isFiltered, set in onRetry from the monitoring-mode flag, goes along with the map.
        updateMonitoringUnits.setUnitStates(map, isFiltered)
                .execute { }
    }

    private fun observeData() {
        isNewUnitsAvailable.execute { resource ->
            resource.fold({
            }, { haveNewUnits ->
                if (haveNewUnits) ifViewAttached { it.showEmptyState() }
            })
        }
        subscribeUnitCreated()
    }

    private fun checkPromoRequired() {
        isPromoForCustomizableUnitCardRequired.execute { resource ->
            resource.fold({
            }, { required ->
                ifViewAttached {
                    if (required) it.hideProgress()
                }
            })
        }
    }

    private fun fetchMonitoringUnits() {
        // An update that arrives mid-load is ignored. The flag is reset on both failure and
        // success, or every later fetch would return here.
        if (isLoadingUnits) return
        isLoadingUnits = true
        getUnits.execute { resource ->
            resource.fold({
                Logger2.log("Could not load monitoring units")
                isLoadingUnits = false
                ifViewAttached { it.setRefreshing(false) }
            }, { units ->
                storeUnits(units)
                isLoadingUnits = false
            })
        }
    }

    private fun storeUnits(units: Map<AppUnit, UnitState?>) {
        unitIds = units.keys.map { it.id }
        unitCount = units.size
        // A full sync is requested only when the result is empty: zero units gives
        // setFullSync(true).
        addUnitsIfMonitoringListIsEmpty.setFullSync(units.isEmpty())
                .execute { }
        // Ids and count above are stored even with no view attached, so deleteUnit and
        // onSearchChanged still work on current data.
        ifViewAttached {
            val unitModels = units.map { (unit, state) ->
                unit.toUnitWithState(state)
            }.sortUnitsByName()
            it.showUnits(unitModels, isReloading)
            if (isReloading) isReloading = false
            it.setRefreshing(false)
        }
    }
    //endregion

    //region UnitListPresenter-interface
    override fun onUnitClick(unit: UnitModel) {
        analyticsPostEvent.withEvent(AnalyticsEvent("unit_menu", "type", "TRACK"))
                .execute { }
        appNavigator.openRootWithUnit(unit)
    }

    override fun onUnitSelected(unit: UnitModel) {
        analyticsPostEvent.withEvent(AnalyticsEvent("unit_menu", "type", "EDIT"))
                .execute { }
        appNavigator.openUnitEdit(unit)
    }

    override fun onUnitsSelected(listIds: List<Long>) {
        analyticsPostEvent.withEvent(AnalyticsEvent("unit_menu", "type", "REPORT_FROM_MENU"))
                .execute { }
        appNavigator.openRootWithItems(listIds)
    }

    override fun isCommandsAllowed(): Boolean {
        return isReportExecuting.isDisconnected()
    }

    override fun deleteUnit(unitId: Long) {
        // Every known unit stays selected except the removed one
        val selection = unitIds.mapNotNull {
            // For ids [1, 2] and unitId 2 this gives {1=true, 2=false}. An id not in the list is
            // added as false.
            it to true
        }.toMap().toMutableMap()
        selection[unitId] = false
        saveSelection(selection)
    }

    override fun onLocationChanged(lat: Double?, lng: Double?) {
        // The analytics event is also posted only while a view is attached.
        ifViewAttached {
            analyticsPostEvent.withEvent(AnalyticsEvent("unit_menu", "type", "OPEN_MAPS_APP"))
                    .execute { }
            // The map app is opened only when both coordinates are known.
            if (lat != null && lng != null) it.moveTo(lat, lng)
        }
    }

    override fun onQueryChanged(coordinates: String) {
        analyticsPostEvent.withEvent(AnalyticsEvent("unit_menu", "type", "COPY_COORDINATES"))
                .execute { }
        intentNavigator.shareLocation(coordinates)
    }

    override fun onUnitDeleted(unit: UnitModel) {
        analyticsPostEvent.withEvent(AnalyticsEvent("unit_menu", "type", "SEND_COMMAND"))
                .execute { }
    }

    override fun deleteUnits(id: LongArray) {
        analyticsPostEvent.withEvent(AnalyticsEvent("unit_menu", "type", "SHARE_LOCATION"))
                .execute { }
        appNavigator.openUnitsList(id)
    }

    override fun onUnitMenu(unit: UnitModel) {
        analyticsPostEvent.postEvent(AnalyticsEvent("video_settings"))
        analyticsPostEvent.postEvent(AnalyticsEvent("unit_menu", "type", "VIDEO_OPTIONS"))
    }

    override fun onRetry() {
        isHostingMonitoringMode.execute { resource ->
            resource.fold({
            }, { isMonitoring ->
                isFiltered = isMonitoring == true
                // A null monitoring flag counts as false for both isFiltered and the loading
                // state.
                ifViewAttached { it.setLoading(isMonitoring == true) }
            })
        }
    }

    override fun onSearchChanged(query: String?) {
        // No search event is sent before units are loaded. A null query uses rangeLabel on the
        // count, and any other query uses bucketLabel with it.
        if (unitCount != 0) {
            val tag = if (query != null) {
                bucketLabel(unitCount, query)
            } else {
                rangeLabel(unitCount)
            }
            analyticsPostEvent.withEvent(AnalyticsEvent("search", "units", tag))
                    .execute { }
        }
    }

    override fun refresh() {
        addNewUnits.execute { }
    }

    override fun start() {
        skipPromoForCustomizableUnitCard.execute { }
    }

    override fun stop() {
        clearNewUnits.execute { }
    }

    override fun onResume() {
        hidePromoForCustomizableUnitCard.execute { }
    }

    override fun loadUnits(forceRefresh: Boolean) {
        // Stored so that a session restore reruns this as a forced load.
        onSessionRestored = {
            loadUnits(forceRefresh = true)
        }
        if (forceRefresh) {
            ifViewAttached { it.setRefreshing(true) }
        }
        isReloading = true
        // Updates and fetching start only after the session flags are set; on failure the refresh
        // indicator is just turned off.
        updateSessionItems.setFlags(true, false).execute { resource ->
            resource.fold({
                Logger2.log("Update Data Flags Failure")
                ifViewAttached { it.setRefreshing(false) }
            }, {
                subscribeUpdates()
            })
        }
        // This runs right away, before the async flag update returns.
        isInitialLoad = false
    }

    override fun attachView(view: UnitsView) {
        super.attachView(view)
        checkPromoRequired()
        observeData()
        // Reads the monitoring mode at attach time, setting isFiltered before any swipe saves a
        // selection.
        onRetry()
    }

    override fun onDetach() {
        appNavigator.openAnalyticsScreen(CameFrom.CAME_FROM_PROMO)
    }
    //endregion

    //region OP-public
    fun markInitialLoadDone() {
        isInitialLoad = false
    }
    //endregion

    override fun destroy() {
        // Runs the base teardown, then drops the UNIT_UPDATE subscription by its stored id.
        super.destroy()
        subscriber.unsubscribe(pendingUpdateId)
    }
}
