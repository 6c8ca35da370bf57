package geofence

/**
 * Receives a selected int value, such as the colour picked in ColorSelectorView.
 */
fun interface IntSelectionListener {
    fun onSelected(value: Int)
}
