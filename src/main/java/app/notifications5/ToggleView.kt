/*
 * Adds a visibility-change callback to a loading view that receives update events.
 */
package app.notifications5

import app.navigation.LoadingView
import app.navigation.UpdateEventListener

interface ToggleView : UpdateEventListener, LoadingView {
    fun onVisibilityChanged(show: Boolean)
}
