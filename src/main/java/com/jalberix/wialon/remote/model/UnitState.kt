package com.jalberix.wialon.remote.model

/**
 * A unit's state from "units_update": current trip, ignition, fuel (lls) and charge (ev) levels
 * keyed by sensor id, and sensor readings.
 */
class UnitState {
    var trip: Trip? = null
    var ignition: Boolean? = null
    var lls: Map<Long, Double> = emptyMap()
    var ev: Map<Long, Double> = emptyMap()
    var sensors: List<UnitEvent>? = null
}
