/*
 * Event carrying the trigger choice, true meaning inside geofences.
 */
package app.notification.geofence

import notification.type.NotificationEvent

data class UpdateTrigger(
    val triggerInsideGeoFences: Boolean
) : NotificationEvent
