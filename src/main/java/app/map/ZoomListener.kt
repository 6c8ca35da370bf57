package app.map

/**
 * Zoom is a whole level here, unlike MapMoveListener's fractional zoom.
 */
interface ZoomListener {
    fun onZoom(latitude: Double, longitude: Double, zoom: Int)

    /** The map's center-on-units button was tapped. */
    fun onZoomClick() {}
}
