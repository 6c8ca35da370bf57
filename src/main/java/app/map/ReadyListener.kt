/*
 * Callback interface with a single method, onReady, which takes no arguments.
 */
package app.map

interface ReadyListener {
    fun onReady()
}
