package app.map

/**
 * A screen that hosts a MapController and handles its map events: a zoom at a point, the
 * center-on-units button and the my-location button.
 */
interface MapEventListener : ZoomListener {
    fun onMapEvent(x1: Double, y1: Double, zoomDelta: Int)
    fun onMyLocationClicked()
    fun centerOnUnit()

    override fun onZoom(latitude: Double, longitude: Double, zoom: Int) = onMapEvent(latitude, longitude, zoom)

    override fun onZoomClick() = centerOnUnit()
}
