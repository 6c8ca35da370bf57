package app.handlers

/**
 * Leaves selection mode and clears the marks.
 */
object CancelSelection : ViewEvent
