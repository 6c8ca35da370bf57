package app.handlers

/**
 * An event the history list receives and ignores.
 */
object DeselectAllEvent : ViewEvent
