package com.jalberix.wialon.remote.item

import com.jalberix.wialon.data.model.item.SensorState
import com.jalberix.wialon.data.model.item.UnitState
import mapping.toPoint
import app.sync2.UnitStates

/**
 * Flattens the response into one UnitState per map entry. The unit id is taken from the map key.
 */
object UnitStateMapper {

    fun map(response: UnitStatesResponse): UnitStates {
        return UnitStates(
            unitsStates = mutableListOf<UnitState>().apply {
                for (entry in response.states.entries) {
                    val sensorState = mutableListOf<SensorState>()
                    // A missing sensors list yields no states. Sensors whose id is not a numeric
                    // string, or whose value is null, are skipped.
                    for (sensor in entry.value.sensors.orEmpty()) {
                        val sensorId = sensor.id?.toLongOrNull()
                        val sensorValue = sensor.value
                        if (sensorId != null && sensorValue != null) {
                            sensorState.add(
                                SensorState(sensorId, sensorValue)
                            )
                        }
                    }
                    // Without a trip, every trip-derived field, including the points and speeds,
                    // stays null.
                    val trip = entry.value.trip
                    add(
                        UnitState(
                            unitStartPoint     = trip?.from?.toPoint(),
                            unitEndPoint       = trip?.to?.toPoint(),
                            unitId             = entry.key,
                            unitIgnition       = entry.value.ignition,
                            unitTripState      = trip?.state,
                            unitMaxSpeed       = trip?.maxSpeed,
                            unitCurrSpeed      = trip?.currSpeed,
                            unitAvgSpeed       = trip?.avgSpeed,
                            unitFmtAvgSpeed    = trip?.format?.avg_speed,
                            unitDistance       = trip?.distance,
                            unitFmtDistance    = trip?.format?.distance,
                            lls                = entry.value.lls,
                            ev                 = entry.value.ev,
                            unitOdometer       = trip?.odometer,
                            unitCourse         = trip?.course,
                            unitAltitude       = trip?.altitude,
                            sensorsState       = sensorState,
                        )
                    )
                }
            }
        )
    }
}
