package app.map

import app.mvp.BasePresenter2
import app.map.CameraPosition2

/**
 * Presenter for a TrackingMapView. Zoom is an Int here, while setCameraTo takes a full
 * CameraPosition2.
 */
interface TrackingPresenter : BasePresenter2<TrackingMapView> {
    fun centerOn(latitude: Double, longitude: Double, zoom: Int)
    fun startTracking()
    fun stopTracking()
    fun refresh()
    fun resetZoom()
    fun setControlsEnabled(traffic: Boolean, controlsVisible: Boolean)
    fun showLoading()
    fun hideLoading()
    fun toggleFollow()
    fun clearRoute()
    fun setCameraTo(position: CameraPosition2, animate: Boolean)
    fun fitAll()
    fun moveTo(latitude: Double, longitude: Double, zoom: Int)
}
