package app.handlers

/**
 * Clears every mark and keeps selection mode.
 */
object DeselectAllNotifications : ViewEvent
