package app.notifications5

import app.navigation.UpdateEventListener

/**
 * The show flag tells the view to show (true) or hide (false).
 */
interface ToggleView : UpdateEventListener {
    fun onVisibilityChanged(show: Boolean)
}
