/*
 * Presents the units that belong to one geofence address. It either fetches every dashboard
 * geofence with its units and picks the list for that address, or renders unit models handed in
 * directly. After units are shown it starts item-state polling and registers a UNIT_UPDATE
 * handler, so later updates refetch the same address; losing focus removes that handler. Menu
 * actions post analytics events whose outcome is ignored, and several then navigate, share or show
 * a map. The view is reached only through ifViewAttached, so nothing renders while it is detached.
 */
package app.units3

import app.event.EventSubscriber
import app.event.EventType
import app.failure.Failure
import app.list.bucketLabel
import app.list.rangeLabel
import app.mapping.toUnitWithState
import app.model.GeoFenceItem
import app.model.GeoFenceMapper
import app.model.UnitModel
import app.navigation.EventRegistry
import app.navigation.Navigator
import app.navigation.ShareHelper
import app.reports.interactor.ReportsOfflineChecker
import app.usecase.Either
import app.usecase2.PollItemStates
import app.usecase2.PostAnalyticsEvent
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.UnitState
import unitstatus.GeoFenceUnitsUseCase

class UnitsPresenterImpl(
    private val getDashboardGeoFences: GeoFenceUnitsUseCase,
    private val listenEvents: PollItemStates,
    private var isReportExecuting: ReportsOfflineChecker,
    private val intentNavigator: ShareHelper,
    private var analyticsPostEvent: PostAnalyticsEvent,
    private val appNavigator: Navigator,
    private val subscriber: EventSubscriber,

    ) : EventRegistry<UnitsView>(subscriber), UnitsPresenter {

    /**
     * The map is keyed by GeoFenceMapper.toKey, so the address item has to produce the same key
     * the use case used. For example, three (unit, state) pairs under that key become three
     * UnitModels, then showUnitCount(3) and a hidden empty state. A missing key and an empty list
     * both render an empty list, a count of 0 and the empty state.
     */
    private fun applyUnitsToView(
        units: Map<*, List<Pair<AppUnit, UnitState>>>,
        item: GeoFenceItem,
        view: UnitsView
    ) {
        val list = units[GeoFenceMapper.toKey(item)]

        if (!list.isNullOrEmpty()) {
            // Each AppUnit is merged with its paired UnitState by toUnitWithState, so a unit and
            // its state always come from the same fetch.
            val flatList = units[GeoFenceMapper.toKey(item)]?.let { it.toList() }?.map {
                it.first.toUnitWithState(it.second)
            }
            flatList?.let { view.showUnits(it) }
            flatList?.let { view.showUnitCount(it.size) }
            view.showEmptyState(false)
        } else {
            view.showUnits(emptyList())
            view.showUnitCount(0)
            view.showEmptyState(true)
        }
    }

    private fun onUnitsLoaded(
        item: GeoFenceItem,
        units: Map<*, List<Pair<AppUnit, UnitState>>>
    ) {
        // The fetch result arrives asynchronously, and the view may have detached by then; in that
        // case the result is dropped.
        ifViewAttached { view -> applyUnitsToView(units, item, view) }
    }

    /**
     * Renders models supplied by the caller without fetching anything, then arms live updates for
     * the same address.
     */
    private fun onAddressUnitsReceived(
        unitModels: List<UnitModel>?,
        id: GeoFenceItem,
        view: UnitsView
    ) {

        if (!unitModels.isNullOrEmpty()) {
            view.showUnits(unitModels)
            view.showUnitCount(unitModels.size)
        } else {
            // An empty or null list only turns on the empty state; unlike applyUnitsToView it does
            // not clear the shown list or reset the count.
            view.showEmptyState(true)
        }

        view.hideProgress()

        // Progress is hidden before polling starts, so the view leaves its loading state even when
        // no units were supplied.
        listenEvents.configure(true).execute()

        // The handler refetches through refreshUnit, replacing the supplied models with fetched
        // data on the next unit update.
        subscribeOnce(EventType.UNIT_UPDATE) {
            refreshUnitAfterUpdate(id)
        }
    }

    private fun refreshUnitAfterLoad(id: GeoFenceItem) {
        refreshUnit(id)
    }

    private fun refreshUnitAfterAddress(id: GeoFenceItem) {
        refreshUnit(id)
    }

    private fun refreshUnitAfterUpdate(id: GeoFenceItem) {
        refreshUnit(id)
    }

    /**
     * The analytics event is posted whether or not coordinates are present, so a missing
     * coordinate still counts as a map request.
     */
    private fun openMapsApp(lat: Double?, lng: Double?, view: UnitsView) {
        analyticsPostEvent.withEvent(
            AnalyticsEvent(
                event = "unit_menu",
                parameter = "type",
                value = "OPEN_MAPS_APP"
            )
        )
            .execute { onMapsLogged(it) }
        // A map is shown only when both latitude and longitude are non-null; if either is null,
        // only the event is logged.
        if (lat != null && lng != null) view.showMap(lat, lng)
    }

    /**
     * This callback and the other on…Logged ones leave the analytics result unused, so a failed
     * post has no effect on the screen.
     */
    private fun onMapsLogged(it: Either<Failure, Unit>) {

    }

    private fun onSearchLogged(it: Either<Failure, Unit>) {

    }

    private fun onShareLogged(it: Either<Failure, Unit>) {

    }

    private fun onCommandLogged(it: Either<Failure, Unit>) {

    }

    private fun onEditLogged(it: Either<Failure, Unit>) {

    }


    private fun onTrackLogged(it: Either<Failure, Unit>) {

    }

    private fun onCopyLogged(it: Either<Failure, Unit>) {

    }

    private fun onMenuOpenLogged(it: Either<Failure, Unit>) {

    }

    private fun onReportLogged(it: Either<Failure, Unit>) {

    }

    /**
     * Focus controls live updates. An unfocused call removes the UNIT_UPDATE handler and skips the
     * fetch. A focused call fetches at once and then registers the handler again.
     */
    override fun updateAddress(isFocused: Boolean, address: GeoFenceItem) {

        if (!isFocused) {
            unsubscribe(EventType.UNIT_UPDATE)
            return
        }

        refreshUnit(address)

        subscribeOnce(EventType.UNIT_UPDATE) { refreshUnitAfterLoad(address) }
    }

    /**
     * Every refresh path ends here. It runs the geofence use case and routes a Failure to
     * onFetchError and a successful map to onUnitsLoaded for this address.
     */
    private fun refreshUnit(id: GeoFenceItem) {
        getDashboardGeoFences.execute { result ->
            result.fold(
                ::onFetchError
            ) { units ->
                onUnitsLoaded(id, units)
            }
        }
    }

    /**
     * A fetch failure changes nothing, so the view keeps whatever it last showed.
     */
    private fun onFetchError(failure: Failure) {

    }

    override fun loadUnitsAtAddress(address: GeoFenceItem, unitModels: List<UnitModel>?) {
        // Stores a callback in onSessionRestored that refetches this address. Each call overwrites
        // it, so only the most recent address is refetched.
        onSessionRestored = { refreshUnitAfterAddress(address) }
        ifViewAttached { view -> onAddressUnitsReceived(unitModels, address, view) }
    }

    override fun trackMenuOpen(param: String) {
        analyticsPostEvent.withEvent(
            AnalyticsEvent(
                event = "unit_menu_open",
                parameter = "type",
                value = param
            )
        )
            .execute { onMenuOpenLogged(it) }
    }

    /**
     * The searched fence count is reported as the label from bucketLabel, not as the raw number.
     */
    override fun searchUnits(fencesCount: Int) {
        analyticsPostEvent.withEvent(
            AnalyticsEvent(
                event = "search",
                "units",
                bucketLabel(fencesCount)
            )
        )
            .execute { onSearchLogged(it) }
    }

    override fun copyCoordinates(coordinates: String) {
        analyticsPostEvent.withEvent(
            AnalyticsEvent(event = "unit_menu", "type", "COPY_COORDINATES")
        )
            .execute { onCopyLogged(it) }
        // The coordinate string is handed to ShareHelper.shareLocation after the event is posted.
        intentNavigator.shareLocation(coordinates)

    }

    override fun trackUnit(unit: UnitModel) {
        analyticsPostEvent.withEvent(
            AnalyticsEvent("unit_menu", "type", "TRACK")
        )
            .execute { onTrackLogged(it) }
        appNavigator.openRootWithUnit(unit)

    }

    /**
     * Posts two events straight through postEvent, with no result callback and no navigation.
     */
    override fun openVideoOptions(unit: UnitModel) {
        analyticsPostEvent.postEvent(AnalyticsEvent("video_settings"))
        analyticsPostEvent.postEvent(AnalyticsEvent("unit_menu", "type", "VIDEO_OPTIONS"))


    }

    override fun shareLocation(id: LongArray) {
        analyticsPostEvent.withEvent(AnalyticsEvent("unit_menu", "type", "SHARE_LOCATION"))
            .execute { onShareLogged(it) }
        appNavigator.openUnitsList(id)

    }

    override fun openMaps(lat: Double?, lng: Double?) {

        ifViewAttached { view -> openMapsApp(lat, lng, view) }
    }

    override fun editUnit(unit: UnitModel) {
        analyticsPostEvent.withEvent(
            AnalyticsEvent("unit_menu", "type", "EDIT")
        )
            .execute { onEditLogged(it) }
        appNavigator.openUnitEdit(unit)

    }

    /**
     * Only logs the event; it does no navigation and sends nothing.
     */
    override fun sendCommand(unit: UnitModel) {
        analyticsPostEvent.withEvent(
            AnalyticsEvent("unit_menu", "type", "SEND_COMMAND")
        )
            .execute { onCommandLogged(it) }
    }

    override fun reportFromMenu(listIds: List<Long>) {
        analyticsPostEvent.withEvent(AnalyticsEvent("unit_menu", "type", "REPORT_FROM_MENU"))
            .execute { onReportLogged(it) }
        appNavigator.openRootWithItems(listIds)

    }

    override fun isReportExecuting(): Boolean {
        return isReportExecuting.isDisconnected()
    }
}
