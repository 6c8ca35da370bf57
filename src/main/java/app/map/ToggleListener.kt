package app.map

/**
 * Receives the new on/off state on each call.
 */
interface ToggleListener {
    fun onToggle(enabled: Boolean)
}
