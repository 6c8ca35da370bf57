/*
 * Loads geofences with their units through GeoFenceUnitsUseCase, turns domain entities into UI
 * pairs sorted by unit count from most to fewest, and hands them to the attached view.
 * EventRegistry supplies UNIT_UPDATE subscriptions, and each of them triggers a fresh load.
 * updateZones first draws the list it is given, sets onSessionRestored to reload, then starts
 * polling and subscribes. setUpdatesEnabled either reloads and subscribes or unsubscribes. A zone
 * tap posts an analytics event and then opens that zone's units.
 */
package app.dashboard2

import app.event.EventSubscriber
import app.event.EventType
import app.failure.Failure
import app.mapping.toUnitWithState
import app.model.GeoFenceItem
import app.model.UnitModel
import app.model.toGeoFenceItem
import app.navigation.EventRegistry
import app.navigation.Navigator
import app.usecase.Either
import app.usecase2.PollItemStates
import app.usecase2.PostAnalyticsEvent
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import unitstatus.GeoFenceUnitsUseCase

class DefaultDashboardPresenter(
    getDashboardGeoFences: GeoFenceUnitsUseCase,
    appNavigator: Navigator,
    subscriber: EventSubscriber,
    analyticsPostEvent: PostAnalyticsEvent,
    listenEvents: PollItemStates
) : EventRegistry<DashboardView>(subscriber), DashboardPresenter {
    private val geoFencesUseCase = getDashboardGeoFences
    private val navigator = appNavigator
    private val eventListener = listenEvents
    private val eventSubscriber = subscriber
    private var analytics = analyticsPostEvent

    companion object {
        /**
         * All three of these helpers call reloadGeoFences; they differ only in the place that
         * calls them.
         */
        private fun reloadOnUnitUpdate(presenter: DefaultDashboardPresenter) {
            presenter.reloadGeoFences()
        }
        private fun reloadOnSuccess(presenter: DefaultDashboardPresenter) {
            presenter.reloadGeoFences()
        }
        private fun reloadOnError(presenter: DefaultDashboardPresenter) {
            presenter.reloadGeoFences()
        }
        /**
         * A failure goes to onFetchError; a map of zones to units goes on to be drawn.
         */
        private fun handleFetchResult(presenter: DefaultDashboardPresenter, result: Either<Failure, Map<GeoFenceDomainEntity, List<Pair<AppUnit, UnitState>>>>) {
            result.fold(
                ::onFetchError,
                { zonesWithUnits -> processZonesWithUnits(presenter, zonesWithUnits) }
            )
        }

        private fun processZonesWithUnits(presenter: DefaultDashboardPresenter, zonesWithUnits: Map<GeoFenceDomainEntity, List<Pair<AppUnit, UnitState>>>) {
            // A result that arrives while no view is attached is not drawn.
            presenter.ifViewAttached {
                showZonesWithUnits(zonesWithUnits, it)
            }
        }

        private fun showZonesWithUnits(zonesWithUnits: Map<GeoFenceDomainEntity, List<Pair<AppUnit, UnitState>>>?, view: DashboardView) {
            // A null or empty map clears the rows and shows the empty message.
            if (!zonesWithUnits.isNullOrEmpty()) {
                // Unit counts of 3, 7 and 0 are sorted to 0, 3, 7 and reversed to 7, 3, 0; because
                // sortedBy is stable, reversing also flips the order of equal counts.
                view.showZones(zonesWithUnits.toList().map { (domainZone, units) ->
                    val zone = domainZone.toGeoFenceItem()
                    // Each unit is merged with its state into one UI model.
                    val uiUnits = units.map { (unit, state) -> unit.toUnitWithState(state) }
                    zone to uiUnits
                }.sortedBy { it.second.size }.reversed())
                view.setEmptyVisible(false)
            } else {
                view.showZones(emptyList())
                view.setEmptyVisible(true)
            }
        }

        private fun onFetchError(failure: Failure) {

        }

        private fun onEventLogged(it: Either<Failure, Unit>) {

        }
    }

    /**
     * The use case reports its result through the callback, which passes it on with this
     * presenter.
     */
    private fun reloadGeoFences() {
        geoFencesUseCase.execute {
            handleFetchResult(this, it)
        }
    }

    private fun showUnitsForZones(
        zones: List<Pair<GeoFenceItem, List<UnitModel>>>?,
        presenter: DefaultDashboardPresenter,
        view: DashboardView
    ) {
        // Follows the same sorting and empty-message rule as showZonesWithUnits; the map keeps
        // each pair as it is.
        if (!zones.isNullOrEmpty()) {
            view.showZones(zones
                .toList()
                .map { (zone, units) -> zone to units }
                .sortedBy { it.second.size }
                .reversed()
            )
            view.setEmptyVisible(false)
        } else {
            view.showZones(emptyList())
            view.setEmptyVisible(true)
        }
        // The subscription runs in both branches, so even an empty list leads to live updates.
        presenter.subscribeUnitUpdates()
    }

    private fun subscribeUnitUpdates() {
        // Polling is configured with true and started before the UNIT_UPDATE handler is
        // registered; that handler reloads the geofences.
        eventListener
            .configure(true)
            .execute()
        subscribeOnce(EventType.UNIT_UPDATE) {
            reloadOnUnitUpdate(this)
        }
    }

    override fun setUpdatesEnabled(enabled: Boolean) {
        if (enabled) {
            reloadGeoFences()
            // Loads once straight away and then reloads on each unit update that the subscription
            // delivers.
            subscribeOnce(EventType.UNIT_UPDATE) {
                reloadOnSuccess(this)
            }
        } else {
            unsubscribe(EventType.UNIT_UPDATE)
        }
    }

    override fun destroy() {
        super.destroy()
    }

    override fun updateZones(zones: List<Pair<GeoFenceItem, List<UnitModel>>>?) {
        // Each call replaces the earlier handler, so a restored session reloads the geofences.
        onSessionRestored = {
            reloadOnError(this)
        }
        ifViewAttached {
            showUnitsForZones(zones, this, it)
        }
    }

    override fun onZoneClicked(item: Pair<GeoFenceItem, List<UnitModel>>) {
        analytics
            .withEvent(AnalyticsEvent(
                    "dashboard_status",
                    "status",
                    "geofence"))
            .execute {
                onEventLogged(it)
            }
        // The navigator gets a mutable copy of the units and null as its third argument.
        navigator.openGeoFenceUnits(item.first, item.second.toMutableList(), null)
    }

    override fun attachView(view: DashboardView) {
        super.attachView(view)
    }
}
