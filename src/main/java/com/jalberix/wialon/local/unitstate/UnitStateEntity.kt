/*
 * Declares a plain data holder for a unit's state, grouping start and end points, speeds,
 * distances, level maps and sensor states, all nullable except the identifier.
 */
package com.jalberix.wialon.local.unitstate

import com.jalberix.wialon.data.model.item.SensorState

/**
 * Only unitId is mutable and has a default, so it can be set after construction; every other field
 * must be passed explicitly, null allowed.
 */
data class UnitStateEntity(
    var unitId: Long = 0,
    val from_t: Long?,
    val from_x: Double?,
    val from_y: Double?,
    val to_t: Long?,
    val to_x: Double?,
    val to_y: Double?,
    val state: Int?,
    val ignition: Boolean?,
    val maxSpeed: Int?,
    val currSpeed: Int?,
    val avgSpeed: Int?,
    val avgSpeedWithMetrics: String?,
    val distance: Int?,
    val distanceWithMetrics: String?,
    val fuelLevelWithMetrics: Map<Long, Double>?,
    val chargeLevel: Map<Long, Double>?,
    val odometer: Int?,
    val course: Int?,
    val altitude: Int?,
    val sensorStates: List<SensorState>?

)
