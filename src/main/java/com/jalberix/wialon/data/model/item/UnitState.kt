/*
 * Holds one unit's state snapshot, with nearly every value nullable; ignition, fuel, charge and
 * sensor values are mutable and may be set after construction.
 */
package com.jalberix.wialon.data.model.item

/**
 * Data-class equality and hashCode include the var fields, so changing them changes the hash.
 */
data class UnitState(
    val from: Point?,
    val to: Point?,
    val id: Long,
    var ignition: Boolean?,
    val state: Int?,
    val maxSpeed: Int?,
    val currSpeed: Int?,
    val avgSpeed: Int?,
    val avgSpeedWithMetrics: String?,
    val distance: Int?,
    val distanceWithMetrics: String?,
    var fuelLevel: Map<Long, Double>? = null,
    var chargeLevel: Map<Long, Double>? = null,
    val odometer: Int?,
    val course: Int?,
    val altitude: Int?,
    var sensorStates: List<SensorState>? = null
) {
}
