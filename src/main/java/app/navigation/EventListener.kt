/*
 * A single-method callback that EventDispatcher.dispatch calls once for each event.
 */
package app.navigation

interface EventListener {
    fun onEvent(event: ControllerEvent)
}
