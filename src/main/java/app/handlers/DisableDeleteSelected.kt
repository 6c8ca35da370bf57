package app.handlers

/**
 * No notification is marked, so there is nothing to delete.
 */
object DisableDeleteSelected : ViewEvent
