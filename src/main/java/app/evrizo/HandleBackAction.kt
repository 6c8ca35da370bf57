/*
 * Data-free singleton controller event whose toString gives a fixed label.
 */
package app.evrizo

import app.navigation.ControllerEvent

data object HandleBackAction : ControllerEvent {
    override fun toString() = "HandleBack"
}
