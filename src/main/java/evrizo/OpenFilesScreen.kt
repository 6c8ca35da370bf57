package evrizo

import app.navigation.ControllerEvent

/**
 * Singleton event: the unit details card asks the video tab to open its files screen.
 */
data object OpenFilesScreen : ControllerEvent {
    override fun toString() = "OpenFilesScreen"
}
