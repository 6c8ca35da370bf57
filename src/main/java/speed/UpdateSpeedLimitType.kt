/*
 * Event carrying the speed limit type chosen in the radio group.
 */
package speed

import notification.type.NotificationEvent
import speed.SpeedNotificationUiState.SpeedLimitType

data class UpdateSpeedLimitType(val speedLimitType: SpeedLimitType) : NotificationEvent
