package app.notification.ui

import notification.type.NotificationEvent

/**
 * Raw text from the "from" field, sent on every change before any parsing.
 */
data class UpdateLowLimit(val lowLimit: String) : NotificationEvent
