/*
 * Event holds one reported interval or record of a unit: its start and end points, speeds,
 * distances, fuel and charge figures, sensor and trigger details, and optional nested child
 * events. Nearly every field is nullable with a null default, so each kind of event fills only the
 * fields it uses. The numeric type code picks the kind from the companion constants, and
 * toString(timeZone) renders that kind with both end times.
 */
package com.jalberix.wialon.data.model

import com.jalberix.wialon.data.model.item.Point
import java.text.SimpleDateFormat
import java.util.Date
import java.util.SimpleTimeZone

/**
 * The class is open, and several fields such as type, limit, the fuel and charge values and
 * childEvents are var, so an instance can be subclassed and changed after it is built.
 */
open class Event(
    var type: Int?,
    val id: Long? = null,
    val from: Point? = null,
    val to: Point? = null,
    val maxSpeed: Int? = null,
    val currSpeed: Int? = null,
    val avgSpeed: Int? = null,
    val avgSpeedWithMetrics: String? = null,
    val distance: Int? = null,
    val distanceWithMetrics: String? = null,
    val odometer: Int? = null,
    val course: Int? = null,
    val altitude: Int? = null,
    var formattedValue: String? = null,
    val timeDiff: Long? = 0,
    val latDiff: Double? = null,
    val lonDiff: Double? = null,
    val track: String? = null,
    val maxSpeedWithMetrics: String? = null,
    val limitWithMetrics: String? = null,
    var limit: Int? = null,
    var startedThisDay: Boolean? = null,
    var finishedThisDay: Boolean? = null,
    var childEvents: List<Event>? = null,
    var fuelInitialValue: Double? = null,
    var fuelFinalValue: Double? = null,
    var fuelConsumption: Double? = null,
    val sumFillings: Double? = null,
    val filled: Double? = null,
    var evInitialValue: Double? = null,
    var evFinalValue: Double? = null,
    var evConsumption: Double? = null,
    val sumEvFillings: Double? = null,
    var ignitionDuration: Long? = null,
    var sensorId: Long? = null,
    var sensorName: String? = null,
    var noTripsFurther: Boolean = false,
    var firstAfterNothing: Boolean = false,
    var ignitionTotals: List<Triple<Long, String, Long>>? = null,
    var text: String? = null,
    var triggerType: TriggerType? = null,
    var expression: String? = null,
    var executedBranch: String? = null

) {

    // Only the parking and trip codes get names; any other code prints as its number, and a null
    // type prints as "null".
    fun toString(timeZone: SimpleTimeZone): String {
        val printType = when (type) {
            STATE_PARKING -> "PARKING"
            STATE_TRIP -> "TRIP"
            else -> type.toString()
        }
        // A new formatter is built on each call and set to the caller's zone, so the printed times
        // follow that zone rather than the device default.
        val printFormat = SimpleDateFormat("[HH:mm dd.MM.yy]")
        printFormat.timeZone = timeZone
        val timeFrom = from?.timeMs
        val timeTo = to?.timeMs
        // A missing point or a zero timestamp prints "-", but the raw milliseconds are still
        // appended after it; for example, timeFrom 0 gives "FROM: - 0".
        val printFrom = if (timeFrom == null || timeFrom == 0L) "-" else printFormat.format(Date(timeFrom))
        val printTo = if (timeTo == null || timeTo == 0L) "-" else printFormat.format(Date(timeTo))
        return "TYPE: $printType FROM: $printFrom $timeFrom TO: $printTo $timeTo"
    }

    // These codes are the values compared against type, and STATE_TOTAL is the only negative one.
    companion object {
        val STATE_PARKING = 0
        val STATE_TRIP = 1
        val STATE_LLS = 2
        val STATE_THEFT = 3
        val STATE_TOTAL = -1
        val STATE_TOTAL_IGNITION = 8
        val STATE_SPEEDING = 5
        val FUEL_CONSUMPTION = 6
        val STATE_IGNITION = 7
        val STATE_REGISTERED_EVENT = 9
        val STATE_TOTAL_REGISTERED_EVENT = 10
        val STATE_CHARGE = 11
        val EV_CONSUMPTION = 12
    }

}
