/*
 * Holds one snapshot of a unit's movement and sensor readings; every field is nullable, so callers
 * must handle absent values.
 */
package com.jalberix.wialon.domain.entities

/**
 * fuelLevel and chargeLevel are mutable maps keyed by Long that can be reassigned after
 * construction, and equality and copy include them.
 */
data class UnitState(
    val from: Point?,
    val to: Point?,
    val state: Int?,
    val ignition: Boolean?,
    val maxSpeed: Int?,
    val currSpeed: Int?,
    val avgSpeed: Int?,
    val avgSpeedWithMetrics: String?,
    val distance: Int?,
    val distanceWithMetrics: String?,
    var fuelLevel: MutableMap<Long, Double>? = null,
    var chargeLevel: MutableMap<Long, Double>? = null,
    val odometer: Int?,
    val course: Int?,
    val altitude: Int?,
    val serverTime: ServerTime? = null,
    val sensorStates: List<SensorState>? = null
)
