/*
 * Drives the map screen: it loads user settings and units to decide whether to apply the settings
 * or suggest clustering, starts and stops location tracking, and turns map taps into either a
 * geofence menu or a navigation chooser. Results arrive through use-case callbacks, and failed
 * results are ignored except in onMapTap and checkClusterAccess. Every view call goes through
 * ifViewAttached, so nothing reaches a detached view. Event handlers are registered with the
 * EventRegistry base and dropped by dropSubscriptions. State shared between calls is the last unit
 * list, whether the clustering suggestion was shown, and the two flags set by the last map tap,
 * which showTapActions and setCameraTo read.
 */
package app.map

import app.event.EventSubscriber
import app.event.EventType
import app.geofence.commands.GetAppSettingsTask
import app.location.LastLocationUseCase
import app.location.LocationTrackingUseCase
import app.navigation.EventRegistry
import app.navigation.Navigator
import app.navigation.ShareHelper
import app.prefs.ViewState
import app.tracks.ClearTracksCacheUseCase
import app.usecase2.AppSettingsFlagTask
import app.usecase2.ClearRepositoryUseCase
import app.usecase2.GeoFenceClearTask
import app.usecase2.GeoFenceResetTask
import app.usecase2.GetItems2
import app.usecase2.GetUserSettings
import app.usecase2.PostAnalyticsEvent
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.AppUnit
import app.map.CameraPosition2

class MapPresenter(loadSettings: GetUserSettings,
                   listenLocation: LocationTrackingUseCase,
                   getLocation: LastLocationUseCase,
                   forceEnableClusteringOnMap: ClearRepositoryUseCase,
                   getAllUnits: GetItems2,
                   intentNavigator: ShareHelper,
                   canCrudGeoFences: GetAppSettingsTask,
                   canCreateGeoFencesNotification: AppSettingsFlagTask,
                   navigator: Navigator,
                   analyticsPostEvent: PostAnalyticsEvent,
                   removeTracksLayer: ClearTracksCacheUseCase,
                   updateGeoFencesLayer: GeoFenceResetTask,
                   removeGeoFencesLayer: GeoFenceClearTask,
                   subscriber: EventSubscriber) : EventRegistry<TrackingMapView>(subscriber), TrackingPresenter {
    /**
     * Written by checkClusterAccess and read by showTapActions; stays false until
     * checkClusterAccess receives a non-empty access map.
     */
    private var canEditGeoFences = false
    private val loadSettings = loadSettings
    private val listenLocation = listenLocation
    private val getLocation = getLocation
    private val forceEnableClusteringOnMap = forceEnableClusteringOnMap
    private val getAllUnits = getAllUnits
    private val intentNavigator = intentNavigator
    private val canCrudGeoFences = canCrudGeoFences
    private val canCreateGeoFencesNotification = canCreateGeoFencesNotification
    private val navigator = navigator
    private val analyticsPostEvent = analyticsPostEvent
    private val removeTracksLayer = removeTracksLayer
    private val updateGeoFencesLayer = updateGeoFencesLayer
    private val removeGeoFencesLayer = removeGeoFencesLayer
    /**
     * Last list delivered by getAllUnits; only its size is read, against the limit of 100 in
     * loadMapSettings.
     */
    private var units: List<AppUnit> = emptyList()
    private var clusteringNotified = false
    /**
     * Result of the last canCreateGeoFencesNotification check, false on failure; setCameraTo
     * forwards it to openEntityScreen.
     */
    private var autoClusteringActive = false

    override fun stopLocationUpdates() {
      // The result is ignored; tracking is turned off before the LOCATION_UPDATE handler is
      // removed.
      listenLocation.setEnabled(false).execute{}
      unsubscribe(EventType.LOCATION_UPDATE)
    }

    override fun clearTracksLayer(){
        // The result is ignored and the view is not told; the same holds for refreshGeoFencesLayer
        // and hideGeoFencesLayer.
        removeTracksLayer.execute {  }
    }

    override fun dropSubscriptions() {
        // Drops every subscription, including the handlers that loadMapSettings and
        // startLocationUpdates register.
        unsubscribeAll()
    }

    /**
     * Each handler registered here calls this method again with the same two flags, which
     * registers the handlers again before reloading settings and units.
     */
    override fun loadMapSettings(isNotificationsMap: Boolean, isGeofenceMap: Boolean) {
        val loadSettings = this.loadSettings
        val presenter = this
        subscribeOnce(EventType.SETTINGS_UPDATE) {
            presenter.loadMapSettings(isNotificationsMap, isGeofenceMap)
        }

        subscribeOnce(EventType.USER_UPDATE) {
            presenter.loadMapSettings(isNotificationsMap, isGeofenceMap)
        }

        // Same body as the SESSION_RESTORED handler registered below.
        onSessionRestored = {
            ifViewAttached {
              it.showTrackingHint()
            }
            presenter.loadMapSettings(isNotificationsMap, isGeofenceMap)
        }

        subscribeOnce(EventType.SESSION_RESTORED) {
            ifViewAttached {
                it.showTrackingHint()
            }
            presenter.loadMapSettings(isNotificationsMap, isGeofenceMap)
        }

        // Units are fetched only after settings load; a failure at either step is dropped and the
        // view gets nothing.
        loadSettings.execute { result ->
            result.fold({ },  {  settings ->
                getAllUnits.execute { unitsResult ->
                    unitsResult.fold({ },{
                    units = it
                    ifViewAttached { view ->
                        // With many units and no clustering, the suggestion is shown only once
                        if (isNotificationsMap || isGeofenceMap || units.size <= 100 || settings.isClustering ||
                                settings.isClusteringAlreadyChangedAutomatically) {
                            view.applySettings(settings)
                        } else if (!clusteringNotified) {
                            // Set before hiding progress so later calls skip this branch.
                            // enableClustering clears it after applying settings again.
                            clusteringNotified = true
                            view.showClusteringSuggestion()
                        }
                    }
                    })
                }
            })
        }
    }

    /**
     * Used as the LOCATION_UPDATE handler; a failed lookup leaves the map unchanged.
     */
    fun requestLocation() {
        getLocation.execute { result ->
            result.fold({ } ,{
                ifViewAttached { view -> view.showLocation(it)}
            })
        }
    }

    override fun refreshGeoFencesLayer(){
        updateGeoFencesLayer.execute { }
    }

    private fun showTapActions(lat: Double, lng: Double, zoom: Int) {
        // Both branches go through ifViewAttached, so a tap answered after the view detached shows
        // nothing.
        if (canEditGeoFences) {
            ifViewAttached { view ->
                view.showLongTapMenu(lat, lng, zoom)
            }
        } else {
            ifViewAttached { view ->
                view.showNavigationChooser(lat, lng, zoom)
            }
        }
    }

    private fun checkClusterAccess(resourcesWithAccess: Map<Long, Boolean>, lat: Double, lng: Double, zoom: Int) {
        // showTapActions offers the long-tap menu only when resourcesWithAccess had entries and
        // the navigation chooser otherwise.
        canEditGeoFences = resourcesWithAccess.isNotEmpty()
        // The tap actions are shown on both outcomes. A failed check leaves autoClusteringActive
        // false, and setCameraTo passes that flag to openEntityScreen.
        canCreateGeoFencesNotification.execute { result ->
            result.fold({
                autoClusteringActive = false
                showTapActions(lat, lng, zoom) }
                ,{
                // The success value must be a Boolean, otherwise the cast throws
                // ClassCastException inside the callback.
                autoClusteringActive = it as Boolean
                showTapActions(lat, lng, zoom)
            })
        }
    }

    /**
     * A failed access check, or geofences turned off in ViewState, gives the navigation chooser;
     * otherwise checkClusterAccess gets the access map. With the view detached, the callback does
     * nothing at all.
     */
    override fun onMapTap(lat: Double, lng: Double, zoom: Int) {
        canCrudGeoFences.execute { result ->
            ifViewAttached { view ->
                result.fold({view.showNavigationChooser(lat, lng, zoom)}, {
                    if (ViewState.isGeoFencesEnabled) {
                        checkClusterAccess(it, lat, lng, zoom)
                    } else {
                        view.showNavigationChooser(lat, lng, zoom)
                    }
                })
            }
        }
    }

    override fun trackMapRoute() {
        // Posts an analytics event named map_route and ignores the result.
        analyticsPostEvent.withEvent(AnalyticsEvent("map_route")).execute{ }
    }

    override fun destroy(){
        // Runs after super.destroy and stops location tracking and the LOCATION_UPDATE
        // subscription, as stopLocationUpdates does.
        super.destroy()
        stopLocationUpdates()
    }

    override fun navigateTo(lat: Double, lng: Double, zoom: Int) {
        ifViewAttached { view -> view.showNavigationChooser(lat, lng, zoom) }
    }

    override fun trackOwnLocation() {
        analyticsPostEvent.withEvent(AnalyticsEvent("own_location")).execute{ }
    }

    override fun setCameraTo(cameraPosition: CameraPosition2, animated: Boolean) {
        // autoClusteringActive comes from the last map tap and is false before any tap; animated
        // is passed through unchanged.
        navigator.openEntityScreen(null, null, cameraPosition, autoClusteringActive, true, false, animated)
    }

    /**
     * Applies the reloaded settings without the unit-count check in loadMapSettings;
     * clusteringNotified is cleared only if the view is attached at that point.
     */
    override fun enableClustering() {
        forceEnableClusteringOnMap.execute { result ->
            result.fold({ },  {
                loadSettings.execute { settings ->
                    settings.fold({ },  {
                        ifViewAttached { view ->
                            view.applySettings(it)
                            clusteringNotified = false
                        }
                    })
                }
            })
        }
    }

    override fun startLocationUpdates() {
        // Turns tracking on, shows the last known location at once, then requests it again on the
        // next LOCATION_UPDATE. stopLocationUpdates undoes the first and last steps.
        listenLocation.setEnabled(true).execute{ }
        getLocation.execute {
            it.fold({ },{
                ifViewAttached { view -> view.showLocation(it)}
            })
        }
        // The handler calls requestLocation, which fetches the last location again and shows it.
        subscribeOnce(EventType.LOCATION_UPDATE) { requestLocation() }
    }

    override fun hideGeoFencesLayer(){
        removeGeoFencesLayer.execute{ }
    }
}
