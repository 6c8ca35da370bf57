package app.handlers

/**
 * Deletes the marked notifications.
 */
object DeleteNotifications : ViewEvent
