/*
 * Callback that receives tapped coordinates plus an Int zoom, unlike the Float zoom of
 * MapMoveListener.
 */
package app.map

interface TapListener {
    fun onTap(latitude: Double, longitude: Double, zoom: Int)
}
