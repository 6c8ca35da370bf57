package app.handlers

/**
 * At least one notification is marked, so deleting is possible.
 */
object EnableDeleteSelected : ViewEvent
