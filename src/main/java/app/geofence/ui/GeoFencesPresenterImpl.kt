/*
 * Presenter for the geofence screen. It registers one-time event handlers through EventRegistry,
 * reads CRUD permissions and the saved tab, and saves the tab choice and analytics events. Each
 * task reports an Either to its callback, and results are shown only if a view is attached when
 * the callback runs. Tab and analytics writes ignore their results.
 */
package app.geofence.ui

import app.event.EventSubscriber
import app.event.EventType
import app.geofence.commands.GetAppSettingsTask
import app.geofence.commands.GetSessionStateTask
import app.geofence.commands.SetSessionFlagCommand
import app.navigation.EventRegistry
import app.navigation.UpdateEventListener
import app.usecase2.PostAnalyticsEvent
import com.jalberix.wialon.domain.entities.AnalyticsEvent

class GeoFencesPresenterImpl(private val canCrudGeoFences: GetAppSettingsTask, private val getGeoFencesTab: GetSessionStateTask,
                             private val setGeoFencesTab: SetSessionFlagCommand, private val analyticsPostEvent: PostAnalyticsEvent,
                             subscriber: EventSubscriber) : EventRegistry<GeoFencesView>(subscriber), GeoFencesPresenter,
                                 UpdateEventListener {

    override fun trackScreenView() {
        // super<UpdateEventListener> explicitly picks that interface's implementation among the
        // supertypes.
        super<UpdateEventListener>.trackScreenView()
    }

    override fun setZoneVisible(visibility: Boolean) {
        // Each handler calls setZoneVisible again with the same flag, which registers all three
        // subscriptions anew and reruns the permission check. The zone and session handlers also
        // refresh the view.
        subscribeOnce(EventType.ZONE_VISIBILITY_UPDATE) {
            setZoneVisible(visibility)
            ifViewAttached { updatedView -> updatedView.refreshData() }
        }
        subscribeOnce(EventType.SESSION_RESTORED) {
            setZoneVisible(visibility)
            ifViewAttached { updatedView -> updatedView.refreshData() }
        }
        subscribeOnce(EventType.GEOFENCES_UPDATED) {
            setZoneVisible(visibility)
        }
        // A left result shows the CRUD error; a right result passes the permission map straight to
        // the view.
        canCrudGeoFences.execute { either -> either.fold({ ifViewAttached { updatedView -> updatedView.showCanCrudError() } },
                                                            { access -> ifViewAttached { updatedView -> updatedView.showCanCrudAccess(access) } })
        }
    }

    override fun onAction(name: String) {
        // The callback ignores the Either, so analytics failures are not reported.
        analyticsPostEvent.withEvent(AnalyticsEvent(name)).execute { either -> }
    }

    override fun setGeoFencesTabVisible(visibility: Boolean) {
        // The result of saving the tab flag is dropped.
        setGeoFencesTab.setValue(visibility).execute { }
    }

    override fun loadGeoFencesTab() {
        // The saved value picks the page: 1 gives page 0, the geofence list, and any other value,
        // such as 2, gives page 1, the groups list. A failed read shows the groups load error.
        getGeoFencesTab.execute { either ->
            either.fold({ ifViewAttached { updatedView -> updatedView.showGroupsLoadError() } },
                        { tab ->
                            val geoFencePageIndex = if (tab == 1) 0 else 1
                            ifViewAttached { updatedView -> updatedView.selectTab(geoFencePageIndex) }
                        })
        }
    }
}
