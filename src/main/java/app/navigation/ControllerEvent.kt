package app.navigation

/**
 * An event that controllers send to each other through the EventDispatcher.
 */
interface ControllerEvent {

    data class ShowNavigation(val visible: Boolean) : ControllerEvent
}
