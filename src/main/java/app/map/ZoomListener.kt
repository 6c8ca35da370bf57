package app.map

/**
 * Zoom is a whole level here, unlike MapMoveListener's fractional zoom.
 */
interface ZoomListener {
    fun onZoom(latitude: Double, longitude: Double, zoom: Int)
}
