/*
 * Immutable snapshot of one sensor's current reading, its interval descriptions and popup
 * visibility.
 */
package com.jalberix.wialon.domain.entities

data class SensorState(
    val sensorId: Long,
    val type: String,
    val name: String,
    val value: String,
    val areTextParams: Boolean,
    val intervalDescriptions: List<Sensor.IntervalDescription>,
    val appearInPopup: Boolean
)
