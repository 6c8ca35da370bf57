/*
 * Runs a dashboard that groups units by geofence and by status category, loading both through use
 * cases that return an Either to a callback. Loading starts from loadData when a view is attached,
 * and unit update events reload both sections. Status categories come from two chained requests:
 * connection states fill a list that is then handed to the motion-type request, so the view gets
 * one combined list with connection categories first. Item taps send an analytics event and then
 * open the matching screen through the navigator, without waiting for the event result.
 */
package app.dashboard

import app.mapping.toUnitWithState
import app.model.GeoFenceItem
import app.model.GeoFenceMapper
import app.model.UnitModel
import app.navigation.EventRegistry
import app.navigation.Navigator
import app.event.EventSubscriber
import app.event.EventType
import app.failure.Failure
import app.prefs.ViewState
import app.usecase.Either
import app.usecase2.PostAnalyticsEvent
import app.usecase2.ScreenViewTask
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import unitstatus.GeoFenceUnitsUseCase
import unitstatus.MovementStatusUseCase
import unitstatus.OnlineUnitsUseCase
import unitstatus.UnitStatusCategory

/**
 * The three use cases feed the two dashboard sections; analytics and navigation are used only by
 * the open and dismiss actions.
 */
class DashboardPresenterImpl(
    private val getDashboardGeoFences: GeoFenceUnitsUseCase,
    private val getDashboardConnectionStates: OnlineUnitsUseCase,
    private val getDashboardMotionTypes: MovementStatusUseCase,
    private val appNavigator: Navigator,
    private var analyticsPostEvent: PostAnalyticsEvent,
    private val subscriber: EventSubscriber,
    private var analyticsTrackScreen: ScreenViewTask
) : EventRegistry<GeoFencesView>(subscriber), GeoFencesPresenter {

    private fun loadGeoFences() {
        // A new accumulator is made for each load, so repeated loads do not add entries to an
        // earlier result.
        val zoneUnits = mutableListOf<Pair<GeoFenceDomainEntity, List<UnitModel>>>()
        getDashboardGeoFences.execute { either -> onGeoFencesLoaded(zoneUnits, either) }
    }

    private fun loadMotionTypes(
        stateUnits: MutableList<Pair<UnitStatusCategory, List<UnitModel>>>,
        statesWithUnits: Map<out UnitStatusCategory, List<Map.Entry<AppUnit, UnitState?>>>
    ) {
        // Each category keeps the order of its entries; a null state is passed on to
        // toUnitWithState as it is.
        statesWithUnits.forEach { (category, entries) ->
            val units = mutableListOf<UnitModel>()
            entries.forEach { (unit, state) ->
                run {
                    units.add(unit.toUnitWithState(state))
                }
            }
            stateUnits.add(Pair(category, units))
        }

        // The motion-type request starts only after connection categories are in stateUnits, which
        // is what puts them ahead of the motion categories.
        getDashboardMotionTypes.execute { either -> onMotionTypesLoaded(stateUnits, either) }
    }

    private fun subscribeUnitUpdates() {
        // Registers refreshUnitUpdate for UNIT_UPDATE events through the inherited registry.
        subscribeOnce(EventType.UNIT_UPDATE) { refreshUnitUpdate() }
    }

    /**
     * Reloads both sections with new accumulators; neither load depends on the other finishing
     * first.
     */
    private fun refreshUnitUpdate() {
        loadConnectionStates()
        loadGeoFences()
    }

    private fun loadConnectionStates() {
        // This list is shared by the connection and motion steps until showMotionTypes displays
        // it.
        val stateUnits = mutableListOf<Pair<UnitStatusCategory, List<UnitModel>>>()
        getDashboardConnectionStates.execute { either -> onConnectionStatesLoaded(stateUnits, either) }
    }

    /**
     * The view argument is not read; the loads reach the view later through ifViewAttached.
     */
    private fun refreshAll(view: GeoFencesView) {
        loadGeoFences()
        loadConnectionStates()
        subscribeUnitUpdates()
    }

    private fun showMotionTypes(
        stateUnits: MutableList<Pair<UnitStatusCategory, List<UnitModel>>>,
        view: GeoFencesView
    ) {
        // The list is copied before it is handed to the view, so later changes to stateUnits do
        // not reach the shown list.
        stateUnits
            .toList()
            .map { Pair(it.first, it.second) }
            .let { state -> view.showStates(state) }
        view.hideStatesProgress()
    }

    private fun showZoneUnits(
        geofenceUnitsMap: Map<out GeoFenceDomainEntity, Collection<Pair<AppUnit, UnitState>>>?,
        zoneUnits: MutableList<Pair<GeoFenceDomainEntity, List<UnitModel>>>,
        view: GeoFencesView
    ) {
        // A null or empty result still clears the list in the view, so geofences from an earlier
        // load do not stay on screen.
        if (geofenceUnitsMap.isNullOrEmpty()) {
            view.showGeoFences(emptyList())
        } else {
            geofenceUnitsMap.forEach { (geoFence, unitPairs) ->
                val units = mutableListOf<UnitModel>()
                unitPairs.forEach { (unit, state) ->
                    run {
                        units.add(unit.toUnitWithState(state))
                    }
                }

                // Entries are appended in map iteration order, before the sort below.
                zoneUnits.add(Pair(geoFence, units))
            }
            // Geofences with the most units come first
            zoneUnits
                .toList()
                .map { Pair(GeoFenceMapper.toGeoFenceItem(it.first), it.second) }
                .sortedWith(comparator = ByUnitCountComparator<GeoFenceItem>())
                .reversed()
                .let { state -> view.showGeoFences(state) }
        }
        // Runs in both branches, so the progress indicator goes away even when there are no
        // geofences.
        view.hideGeoFencesProgress()
    }

    /**
     * Orders pairs by the size of their list, smallest first, so the reversal in showZoneUnits
     * makes it largest first. For example, sizes 3 and 5 give a negative result, so 3 sorts first
     * and 5 leads after the reversal; the sort is stable, so ties keep map order, and the reversal
     * then flips that.
     */
    class ByUnitCountComparator<T> : Comparator<Pair<T, List<*>>> {
        override fun compare(
            left: Pair<T, List<*>>,
            right: Pair<T, List<*>>
        ): Int {
            return compareValues(left.second.size, right.second.size)
        }
    }

    private fun collectZoneUnits(
        zoneUnits: MutableList<Pair<GeoFenceDomainEntity, List<UnitModel>>>,
        geofenceUnitsMap: Map<out GeoFenceDomainEntity, Collection<Pair<AppUnit, UnitState>>>
    ) {
        // A result that arrives after the view is detached is dropped.
        ifViewAttached { view -> showZoneUnits(geofenceUnitsMap, zoneUnits, view) }
    }

    private fun collectMotionTypeUnits(
        stateUnits: MutableList<Pair<UnitStatusCategory, List<UnitModel>>>,
        typesWithUnits: Map<out UnitStatusCategory, List<Map.Entry<AppUnit, UnitState?>>>
    ) {
        // Motion categories go after any connection categories already in stateUnits.
        typesWithUnits.forEach { (category, entries) ->
            val units = mutableListOf<UnitModel>()
            entries.forEach { (unit, state) ->
                run {
                    units.add(unit.toUnitWithState(state))
                }
            }
            stateUnits.add(Pair(category, units))
        }
        ifViewAttached { view -> showMotionTypes(stateUnits, view) }
    }

    private fun ignoreConnectionStatesFailure(
        stateUnits: MutableList<Pair<UnitStatusCategory, List<UnitModel>>>,
        failure: Failure
    ) {
        // An empty map adds no connection categories but still goes on to the motion-type request.
        loadMotionTypes(stateUnits, emptyMap())
    }

    private fun ignoreGeoFencesFailure(failure: Failure) {
        ifViewAttached { view -> view.hideGeoFencesProgress() }
    }

    private fun ignoreTypesFailure(
        stateUnits: MutableList<Pair<UnitStatusCategory, List<UnitModel>>>,
        failure: Failure
    ) {
        ifViewAttached { view -> showMotionTypes(stateUnits, view) }
    }

    private fun onConnectionStatesLoaded(
        stateUnits: MutableList<Pair<UnitStatusCategory, List<UnitModel>>>,
        either: Either<
                Failure,
                Map<out UnitStatusCategory, List<Map.Entry<AppUnit, UnitState?>>>
                >
    ) {
        // A failure here still starts the motion-type request, without connection categories, so
        // the state section gets the motion types and its progress indicator is hidden.
        either.fold(
            { failure -> ignoreConnectionStatesFailure(stateUnits, failure) },
            { statesWithUnits -> loadMotionTypes(stateUnits, statesWithUnits) })
    }

    private fun onGeoFencesLoaded(
        zoneUnits: MutableList<Pair<GeoFenceDomainEntity, List<UnitModel>>>,
        either: Either<
                Failure,
                Map<out GeoFenceDomainEntity, Collection<Pair<AppUnit, UnitState>>>
                >
    ) {
        // On failure only the geofence progress indicator is hidden; the list is left as it was.
        either.fold(::ignoreGeoFencesFailure, { zonesWithUnits -> collectZoneUnits(zoneUnits, zonesWithUnits) })
    }

    private fun onMotionTypesLoaded(
        stateUnits: MutableList<Pair<UnitStatusCategory, List<UnitModel>>>,
        either: Either<
                Failure,
                Map<out UnitStatusCategory, List<Map.Entry<AppUnit, UnitState?>>>
                >
    ) {
        // On failure the connection categories already collected are shown and the progress
        // indicator is hidden.
        either.fold(
            { failure -> ignoreTypesFailure(stateUnits, failure) },
            { typesWithUnits -> collectMotionTypeUnits(stateUnits, typesWithUnits) })
    }

    override fun openGeoFence(
        item: Pair<GeoFenceItem, List<UnitModel>>,
        totalCount: Int?
    ) {
        // The event is sent before navigation, and navigation happens whatever the tracking result
        // is.
        analyticsPostEvent
            .withEvent(AnalyticsEvent("dashboard_status", "status", "geofence"))
            .execute(::onGeoFenceStatusTracked)
        // The navigator gets a mutable copy of the units, so changes to it do not touch the list
        // held by the item.
        appNavigator.openGeoFenceUnits(item.first, item.second.toMutableList(), totalCount)
    }

    /**
     * The tracking result is not used; the same holds for the other tracking callbacks below.
     */
    private fun onGeoFenceStatusTracked(result: Either<Failure, Unit>) {
    }

    override fun onDismiss() {
        // Reports a screen view named path_statuses when the view is dismissed.
        analyticsTrackScreen
            .setScreenName("path_statuses")
            .execute(::onPathStatusesTracked)
    }

    override fun openGeoFences(
        items: List<Pair<GeoFenceItem, List<UnitModel>>>
    ) {
        analyticsPostEvent
            .withEvent(AnalyticsEvent("dashboard_status", "status", "geofences_all"))
            .execute(::onGeofencesAllTracked)
        // Each geofence's units are copied into a new mutable list before navigation.
        appNavigator.openGroupedItems(items.map { Pair(it.first, it.second.toMutableList()) })
    }

    private fun onGeofencesAllTracked(result: Either<Failure, Unit>) {
    }

    override fun openState(
        item: Pair<UnitStatusCategory?, List<UnitModel>>,
        totalCount: Int?
    ) {
        // Turns the category into an analytics label; for example, MOVING sends "moving". A null
        // category, or any category not listed, sends a single space.
        val status = when (item.first) {
            UnitStatusCategory.ONLINE -> "online"
            UnitStatusCategory.MOVING -> "moving"
            UnitStatusCategory.STATIONARY -> "stationary"
            UnitStatusCategory.STATIONARY_IGNITION_ON -> "stationary_ign"
            UnitStatusCategory.NO_CURRENT_DATA -> "no_actual_state"
            UnitStatusCategory.DATA_DETERMINED_BY_LBS -> "lbs_data"
            UnitStatusCategory.OFFLINE -> "offline"
            UnitStatusCategory.NO_MESSAGES -> "no_data"
            UnitStatusCategory.VIDEO -> "video"
            else -> " "
        }
        analyticsPostEvent
            .withEvent(AnalyticsEvent("dashboard_status", "status", status))
            .execute(::onStatusTracked)
        // The category is passed as it is, so a null category still opens the data list.
        appNavigator.openDataList(item.first, item.second.toMutableList(), totalCount)
    }

    private fun onStatusTracked(result: Either<Failure, Unit>) {
    }

    private fun onPathStatusesTracked(result: Either<Failure, Unit>) {
    }

    override fun attachView(view: GeoFencesView) {
        super.attachView(view)
        // When the cache is not valid, the geofence section is hidden until new data is shown.
        if (!ViewState.isCacheValid) {
            view.hideGeoFences()
        }
    }

    override fun destroy() {
        // Only delegates to the registry's cleanup.
        super.destroy()
    }

    override fun loadData() {
        // Does nothing when no view is attached, so no request is made.
        ifViewAttached { view -> refreshAll(view) }
    }
}
