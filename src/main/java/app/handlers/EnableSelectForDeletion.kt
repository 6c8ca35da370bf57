package app.handlers

/**
 * The list has items, so selecting for deletion is possible.
 */
object EnableSelectForDeletion : ViewEvent
