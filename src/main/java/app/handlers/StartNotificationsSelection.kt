package app.handlers

/**
 * Starts selecting notifications for deletion in the list on top of the notifications screen.
 */
object StartNotificationsSelection : ViewEvent
