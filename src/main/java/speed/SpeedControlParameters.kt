/*
 * Immutable value holder pairing three integer speed settings with a limit type.
 */
package speed

import speed.SpeedNotificationUiState.SpeedLimitType

data class SpeedControlParameters(
    val speedLimit: Int,
    val lowerSpeedLimit: Int,
    val upperSpeedLimit: Int,
    val speedLimitType: SpeedLimitType
)
