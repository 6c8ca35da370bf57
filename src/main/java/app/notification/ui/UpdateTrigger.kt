/*
 * Event telling whether triggering happens inside the range.
 */
package app.notification.ui

import notification.type.NotificationEvent

data class UpdateTrigger(val triggerInRange: Boolean) : NotificationEvent
