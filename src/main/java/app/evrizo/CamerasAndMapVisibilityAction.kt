/*
 * Singleton controller event carrying no data; toString returns a fixed label.
 */
package app.evrizo

import app.navigation.ControllerEvent

data object CamerasAndMapVisibilityAction : ControllerEvent {
    override fun toString() = "ShowCamerasAndMapVisibilitySettings"
}
