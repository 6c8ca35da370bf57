package app.handlers

/**
 * Tells the templates list to load its templates again.
 */
object NewDataReceived : ViewEvent
