package app.handlers

/**
 * The number of marked notifications in the list on top of the notifications screen.
 */
data class SelectedCountEvent(val count: Int) : ViewEvent
