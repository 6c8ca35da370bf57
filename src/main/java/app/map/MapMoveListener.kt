/*
 * Callback that receives the map center coordinates, a Float zoom and a bearing.
 */
package app.map

interface MapMoveListener {
    fun onMove(latitude: Double, longitude: Double, zoom: Float, bearing: Float)
}
