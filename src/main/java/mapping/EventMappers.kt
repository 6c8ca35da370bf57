/*
 * Turns remote history and sensor summaries into display Event objects. Per-sensor maps are
 * flattened, and each map key becomes the event's sensorId. Points go through toPoint, which
 * scales time by 1000. Some mappers take formatted strings from the optional format object and
 * leave them null when it is absent.
 */
package mapping

import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.data.model.TriggerType
import com.jalberix.wialon.data.model.item.Point
import com.jalberix.wialon.remote.model.Charge
import com.jalberix.wialon.remote.model.FuelSensorSummary
import com.jalberix.wialon.remote.model.Ignition
import com.jalberix.wialon.remote.model.Lls
import com.jalberix.wialon.remote.model.Speeding
import com.jalberix.wialon.remote.model.Trip
import com.jalberix.wialon.remote.parser.history.RegisteredEvent

/**
 * Emits one STATE_CHARGE event per charge, in map then list order. A sensor with an empty list
 * adds nothing.
 */
fun Map<Long, List<Charge>>.chargeEvents(): List<Event> {
    val list = mutableListOf<Event>()
    entries.forEach { entry ->
        entry.value.forEach {
            list += Event(
                Event.STATE_CHARGE, //state
                null,
                from = it.from.toPoint(),
                to = it.to.toPoint(),
                formattedValue = it.format?.charge,
                timeDiff = it.timeDiff,
                latDiff = it.latDiff,
                lonDiff = it.lonDiff,
                filled = it.charge,
                sensorId = entry.key
            )
        }

    }
    return list
}

fun Ignition.ignitionEvent() =
    Event(
        Event.STATE_IGNITION,
        sensorId = sensorId,
        from = from.toPoint(),
        to = to.toPoint()
    )

/**
 * maxSpeedWithMetrics and limitWithMetrics come from the server's format and are null without it.
 */
fun Speeding.speedingEvent() =
    Event(
        Event.STATE_SPEEDING,
        from = from.toPoint(),
        to = to.toPoint(),
        maxSpeed = maxSpeed,
        maxSpeedWithMetrics = format?.max_speed,
        limitWithMetrics = format?.limit,
        limit = limit,
        track = track

    )

fun Trip.tripEvent() =
    Event(
        Event.STATE_TRIP,
        null,
        maxSpeed = maxSpeed,
        avgSpeed = avgSpeed,
        avgSpeedWithMetrics = format?.avg_speed,
        distance = distance,
        distanceWithMetrics = format?.distance,
        currSpeed = currSpeed,
        odometer = odometer,
        altitude = altitude,
        course = course,
        track = track,
        from = from.toPoint(),
        to = to.toPoint()
    )

/**
 * Start and end are the same point. t is scaled by 1000 and stays null if missing. Missing
 * coordinates become 0.0. triggerType is null when p is null or no TriggerType value matches.
 */
fun RegisteredEvent.registeredEvent() =
    Event(
        Event.STATE_REGISTERED_EVENT,
        text = et,
        triggerType = TriggerType.entries.find { it.value == p?.avlTriggerType },
        expression = p?.expression,
        executedBranch = p?.executedBranch,
        from = Point(t?.times(1000L), y ?: 0.0, x ?: 0.0),
        to = Point(t?.times(1000L), y ?: 0.0, x ?: 0.0)
    )


/**
 * Gives one event per sensor, so the list is sized to the map. It fills the ev* fields, while
 * fuelConsumptionEvents maps the same summary onto the fuel* fields.
 */
fun Map<Long, FuelSensorSummary>.consumptionEvents(): List<Event> {
    val list = ArrayList<Event>(size)
    entries.forEach { entry ->
        entry.value.apply {
            list += Event(
                type = Event.EV_CONSUMPTION,
                evInitialValue = initialValue,
                evFinalValue = finalValue,
                evConsumption = consumption,
                sumEvFillings = sumFillings,
                sensorId = entry.key
            )
        }
    }
    return list
}

fun Map<Long, FuelSensorSummary>.fuelConsumptionEvents(): List<Event> {
    val list = ArrayList<Event>(size)
    entries.forEach { entry ->
        entry.value.apply {
            list += Event(
                type = Event.FUEL_CONSUMPTION,
                fuelInitialValue = initialValue,
                fuelFinalValue = finalValue,
                fuelConsumption = consumption,
                sumFillings = sumFillings,
                sensorId = entry.key
            )
        }
    }
    return list
}


/**
 * filled -12.5 gives STATE_THEFT with format.theft as its text. filled 0.0 gives STATE_LLS with
 * format.filled.
 */
fun Map<Long, List<Lls>>.llsEvents(): List<Event> {
    val list = mutableListOf<Event>()
    entries.forEach { entry ->
        entry.value.forEach {
            // Anything that is not a non-negative fill (including NaN) counts as theft
            val theft = !(it.filled >= 0.0)
            list += Event(
                type = if (theft) Event.STATE_THEFT else Event.STATE_LLS,
                null,
                from = it.from.toPoint(),
                to = it.to.toPoint(),
                formattedValue = if (theft) it.format?.theft else it.format?.filled,
                timeDiff = it.timeDiff,
                latDiff = it.latDiff,
                lonDiff = it.lonDiff,
                filled = it.filled,
                sensorId = entry.key
            )
        }
    }
    return list
}

/**
 * Unlike speedingEvent, the label here is built locally: the string form of maxSpeed followed by "
 * km/h", with no limit fields set.
 */
fun Trip.tripSpeedingEvent() =
    Event(
        Event.STATE_SPEEDING,
        from = from.toPoint(),
        to = to.toPoint(),
        maxSpeed = maxSpeed,
        track = track,
        maxSpeedWithMetrics = "$maxSpeed km/h"
    )

/**
 * Gives one trip event per trip, in the same order.
 */
fun List<Trip>.tripEvents() =
    map { it.tripEvent() }
