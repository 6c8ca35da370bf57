package com.jalberix.wialon.data.model.item

/**
 * Last known raw value of one sensor of a unit.
 */
data class SensorState(
    val sensorId: Long,
    val value: String
)
