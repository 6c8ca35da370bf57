package app.handlers

/**
 * Sent before the notification type dialog opens; the templates list resets its search.
 */
object OpenNotificationsTypeDialog : ViewEvent
