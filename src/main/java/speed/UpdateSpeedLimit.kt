/*
 * A notification event carrying a new speed limit as text.
 */
package speed

import notification.type.NotificationEvent

data class UpdateSpeedLimit(val speedLimit: String) : NotificationEvent
