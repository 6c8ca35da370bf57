package app.handlers

/**
 * Marks every notification in the list.
 */
object SelectAllNotifications : ViewEvent
