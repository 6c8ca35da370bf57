/*
 * Presenter contract for TrackingMapView on top of BasePresenter2, covering map taps, location
 * updates, geofence and track layers, clustering and camera moves.
 */
package app.map

import app.mvp.BasePresenter2
import app.map.CameraPosition2

interface TrackingPresenter : BasePresenter2<TrackingMapView> {
    /**
     * Gets coordinates and an integer zoom, matching the arguments of TrackingMapView's
     * showLongTapMenu.
     */
    fun onMapTap(latitude: Double, longitude: Double, zoom: Int)
    fun dropSubscriptions()
    fun refreshGeoFencesLayer()
    fun startLocationUpdates()
    fun trackMapRoute()
    fun loadMapSettings(isNotificationsMap: Boolean, isGeofenceMap: Boolean)
    fun stopLocationUpdates()
    fun clearTracksLayer()
    fun enableClustering()
    fun trackOwnLocation()
    fun setCameraTo(position: CameraPosition2, animate: Boolean)
    fun hideGeoFencesLayer()
    fun navigateTo(latitude: Double, longitude: Double, zoom: Int)
}
