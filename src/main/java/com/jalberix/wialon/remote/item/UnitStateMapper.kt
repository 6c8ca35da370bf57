/*
 * Converts per-unit states keyed by id into UnitStates, with one UnitState per map entry in the
 * map's iteration order. Ignition, fuel level and charge level come straight from each unit state,
 * while the movement values come from its trip.
 */
package com.jalberix.wialon.remote.item

import com.jalberix.wialon.data.model.item.SensorState
import com.jalberix.wialon.data.model.item.UnitState
import mapping.toPoint
import app.sync2.UnitStates

object UnitStateMapper {

    fun map(response: UnitStatesResponse): UnitStates {
        return UnitStates(
            states = mutableListOf<UnitState>().apply {
                for (entry in response.states.entries) {
                    val sensorState = mutableListOf<SensorState>()
                    // A null sensor list gives an empty sensor state list. A sensor with a missing
                    // value, or an id that toLongOrNull rejects, is skipped: id "12" adds a
                    // SensorState with id 12, while "x1" is dropped.
                    for (sensor in entry.value.sensors.orEmpty()) {
                        val sensorId = sensor.id?.toLongOrNull()
                        val sensorValue = sensor.value
                        if (sensorId != null && sensorValue != null) {
                            sensorState.add(
                                SensorState(sensorId, sensorValue)
                            )
                        }
                    }
                    // With no trip, every trip-based field is null, including from, to and the
                    // formatted speed and distance, but the unit is still listed.
                    val trip = entry.value.trip
                    add(
                        UnitState(
                            from               = trip?.from?.toPoint(),
                            to                 = trip?.to?.toPoint(),
                            id                 = entry.key,
                            ignition           = entry.value.ignition,
                            state              = trip?.state,
                            maxSpeed           = trip?.maxSpeed,
                            currSpeed          = trip?.currSpeed,
                            avgSpeed           = trip?.avgSpeed,
                            avgSpeedWithMetrics = trip?.format?.avg_speed,
                            distance           = trip?.distance,
                            distanceWithMetrics = trip?.format?.distance,
                            fuelLevel          = entry.value.lls,
                            chargeLevel        = entry.value.ev,
                            odometer           = trip?.odometer,
                            course             = trip?.course,
                            altitude           = trip?.altitude,
                            sensorStates       = sensorState,
                        )
                    )
                }
            }
        )
    }
}
