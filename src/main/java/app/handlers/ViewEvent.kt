package app.handlers

/**
 * Marker for the events a [Receiver] gets.
 */
interface ViewEvent
