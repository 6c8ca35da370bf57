/*
 * A single callback, onMapReady, taking no arguments and returning nothing.
 */
package app.map

interface MapReadyCallback {
    fun onMapReady()
}
