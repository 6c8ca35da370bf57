/*
 * Drives the unit menu screen. It shows the units of one status category, refreshes that list on
 * unit updates, and sends per-unit menu actions to navigation or sharing while posting an
 * analytics event for them. loadUnits first shows the units it is handed, then starts state
 * polling and subscribes to UNIT_UPDATE. Each refresh asks the connection use case for ONLINE or
 * OFFLINE and the movement use case for any other category, and showUnitsForState takes the
 * requested category out of the returned map. Every view call is made inside an ifViewAttached
 * block.
 */
package app.dashboard3

import app.event.EventSubscriber
import app.event.EventType
import app.list.bucketLabel
import app.mapping.toUnitWithState
import app.model.UnitModel
import app.navigation.EventRegistry
import app.navigation.Navigator
import app.navigation.ShareHelper
import app.reports.interactor.ReportsOfflineChecker
import app.usecase2.PollItemStates
import app.usecase2.PostAnalyticsEvent
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.UnitState
import unitstatus.MovementStatusUseCase
import unitstatus.OnlineUnitsUseCase
import unitstatus.UnitStatusCategory

class UnitMenuPresenterImpl(private val getDashboardMotionTypes: MovementStatusUseCase,
                            private val getDashboardConnectionStates: OnlineUnitsUseCase,
                            private var isReportExecuting: ReportsOfflineChecker,
                            private val intentNavigator: ShareHelper,
                            private val listenEvents: PollItemStates,
                            private var analyticsPostEvent: PostAnalyticsEvent,
                            private val appNavigator: Navigator, private val subscriber: EventSubscriber) : EventRegistry<UnitMenuView>(subscriber), UnitMenuPresenter {

    /**
     * param becomes the value of the type key in the unit_menu_open event, and the result callback
     * does nothing.
     */
    override fun trackMenuOpen(param: String) {
        analyticsPostEvent.withEvent(AnalyticsEvent("unit_menu_open",
                "type", param)).execute {  }
    }

    /**
     * Disabling only drops the UNIT_UPDATE subscription and leaves the shown list as it is.
     * Enabling reloads the category at once and registers the same reload for UNIT_UPDATE.
     */
    override fun setTypeEnabled(enabled: Boolean, type: UnitStatusCategory) {
        if (!enabled) {
            unsubscribe(EventType.UNIT_UPDATE)
        } else {
            loadUnitsForState(type)
            subscribeOnce(EventType.UNIT_UPDATE) {
                loadUnitsForState(type)
            }
        }
    }

    /**
     * Posts two events through postEvent, the generic video_settings one and the unit_menu
     * VIDEO_OPTIONS one, and makes no view or navigation call.
     */
    override fun showVideoOptions(unit: UnitModel) {
        analyticsPostEvent.postEvent(AnalyticsEvent("video_settings"))
        analyticsPostEvent.postEvent(AnalyticsEvent("unit_menu",
                "type", "VIDEO_OPTIONS"))
    }

    override fun onSearchUnits(screenType: Int) {
        // bucketLabel turns the numeric screen type into the label stored under the units key of
        // the search event.
        analyticsPostEvent.withEvent(AnalyticsEvent("search",
                "units", bucketLabel(screenType))).execute { }
    }

    override fun copyCoordinates(coordinates: String) {
        analyticsPostEvent.withEvent(AnalyticsEvent("unit_menu",
                "type", "COPY_COORDINATES")).execute {}
        // The raw coordinate string goes to ShareHelper.shareLocation after the COPY_COORDINATES
        // event is posted.
        intentNavigator.shareLocation(coordinates)
    }

    override fun trackUnit(unit: UnitModel) {
        analyticsPostEvent.withEvent(AnalyticsEvent("unit_menu",
                "type", "TRACK")).execute {}
        appNavigator.openRootWithUnit(unit)
    }

    override fun shareLocation(id: LongArray) {
        analyticsPostEvent.withEvent(AnalyticsEvent("unit_menu",
                "type", "SHARE_LOCATION")).execute {}
        // The ids are passed to Navigator.openUnitsList.
        appNavigator.openUnitsList(id)
    }

    override fun openMaps(lat: Double?, lon: Double?) {
        // Runs only with an attached view; the map app opens only when both coordinates are known.
        ifViewAttached {
            // The event is posted even when a coordinate is null and no map is shown.
            analyticsPostEvent.withEvent(AnalyticsEvent("unit_menu",
                    "type", "OPEN_MAPS_APP")).execute {}
            if (lat != null && lon != null) it.showOnMap(lat, lon)
        }
    }

    override fun isReportExecuting(): Boolean {
        // The answer is the ReportsOfflineChecker's isDisconnected value.
        return isReportExecuting.isDisconnected()
    }

    override fun loadUnits(type: UnitStatusCategory, units: List<UnitModel>?) {
        // Stores a reload of this category in onSessionRestored. It is set before the view check,
        // so it is set even without an attached view.
        onSessionRestored = {
            loadUnitsForState(type)
        }
        ifViewAttached { view ->

            /*
            load units as first items
            */

            if (units.isNullOrEmpty()) {
                view.showEmptyState(true)
            } else {
                // A non-empty list shows the units and its size. The empty branch leaves the count
                // untouched and does not hide the empty state again.
                view.showUnits(units)
                view.showUnitCount(units.size)
            }
            view.finishLoading()
            // Polling starts only after the initial list is on screen, and only when a view is
            // attached.
            listenEvents.configure(true).execute()
            subscribeOnce(EventType.UNIT_UPDATE) {
                loadUnitsForState(type)
            }
        }
    }

    private fun loadUnitsForState(type: UnitStatusCategory) {
        // ONLINE and OFFLINE are read from the connection-state map, and every other category from
        // the movement-status map.
        if (type == UnitStatusCategory.OFFLINE || type == UnitStatusCategory.ONLINE) {
            // A Left result is ignored, so on failure the view keeps whatever it showed before.
            getDashboardConnectionStates.execute { either ->
                either.fold({
                }, {
                    showUnitsForState(type, it)
                })
            }
        } else {
            getDashboardMotionTypes.execute { either ->
                either.fold({
                }, {
                    showUnitsForState(type, it)
                })
            }
        }
    }

    /**
     * Both use cases return a map from category to unit/state entries, and only the requested key
     * is read. Example: asking for ONLINE when three entries sit under ONLINE shows three
     * converted units and count 3, and hides the empty state. A missing or empty key shows an
     * empty list, count 0 and the empty state.
     */
    private fun showUnitsForState(type: UnitStatusCategory, map: Map<UnitStatusCategory, List<Map.Entry<AppUnit, UnitState?>>>) {
        ifViewAttached { view ->
            if (!map[type].isNullOrEmpty()) {
                // Each AppUnit is converted together with its possibly null UnitState into a
                // UnitModel.
                val units = map[type]!!.toList().map { it.key.toUnitWithState(it.value) }
                view.showUnits(units)
                view.showUnitCount(map[type]!!.toList().size)
                view.showEmptyState(false)
            } else {
                view.showUnits(listOf())
                view.showUnitCount(0)
                view.showEmptyState(true)
            }
        }
    }

    override fun editUnit(unit: UnitModel) {
        analyticsPostEvent.withEvent(AnalyticsEvent("unit_menu",
                "type", "EDIT")).execute { }
        appNavigator.openUnitEdit(unit)
    }

    /**
     * Only the SEND_COMMAND analytics event is posted here.
     */
    override fun sendCommand(unit: UnitModel) {
        analyticsPostEvent.withEvent(AnalyticsEvent("unit_menu",
                "type", "SEND_COMMAND")).execute { }
    }

    override fun showReport(listIds: List<Long>) {
        analyticsPostEvent.withEvent(AnalyticsEvent("unit_menu",
                "type", "REPORT_FROM_MENU")).execute { }
        appNavigator.openRootWithItems(listIds)
    }
}
