/*
 * Event carrying the range's upper limit as entered text.
 */
package app.notification.ui

import notification.type.NotificationEvent

data class UpdateHighLimit(val highLimit: String) : NotificationEvent
