package app.handlers

/**
 * The list became empty while selecting, so selection mode ends.
 */
object ExitSelectionMode : ViewEvent
