package app.mapper

import app.commands.Command2
import app.commands.CommandField
import app.commands.CommandTemplate2
import app.util3.ServerTime2
import com.jalberix.wialon.data.model.CommandData
import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.data.model.LocationData
import com.jalberix.wialon.data.model.item.Point
import com.jalberix.wialon.data.model.item.UnitState as UnitStateData
import com.jalberix.wialon.data.repository.command.CommandTemplateData
import com.jalberix.wialon.data.repository.command.FieldData
import com.jalberix.wialon.domain.entities.Location
import com.jalberix.wialon.domain.entities.Point as DomainPoint
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.SensorState
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.domain.entities.UnitState

// Joins the speed with the unit taken from the second word of the formatted string.
fun speedWithMetrics(speed: Int?, speedWithMetrics: String?): String? =
    when {
        // Both values are needed. "60 km/h" with speed 75 gives "75 km/h". With no space in the
        // text, the unit is empty and the result is "75 ".
        speed != null && speedWithMetrics != null -> {
            "$speed ${speedWithMetrics.split(" ").getOrElse(1) { "" }}"
        }
        else -> {
            null
        }
    }

fun Event.toUnitEvent(track: List<Position>? = null): UnitEvent =
    this.let { event ->
        UnitEvent(
            event.id,
            event.from?.toDomainPoint(),
            event.to?.toDomainPoint(),
            "",
            null,
            event.formattedValue,
            null,
            event.avgSpeedWithMetrics,
            event.distanceWithMetrics,
            event.maxSpeed?.let {
                // Without a max speed this is an empty string, not null.
                speedWithMetrics(event.maxSpeed, event.maxSpeedWithMetrics).toString()
            } ?: "",
            event.distance,
            event.type ?: 1,
            if ((event.to?.timeMs ?: 0L) - (event.from?.timeMs ?: 0L) > 0) ((event.to?.timeMs
                ?: 0L) - (event.from?.timeMs
                ?: 0L)) / 1000 else 0L,
            track = track ?: decodeTrack(event.track),
            timeDiff = event.timeDiff ?: 0L,
            latDiff = event.latDiff,
            lonDiff = event.lonDiff,
            limit = event.limit,
            limitFormattedValue = event.maxSpeed?.let { maxSpeed ->
                event.limit?.let { limit ->
                    speedWithMetrics(maxSpeed - limit, event.maxSpeedWithMetrics).toString()
                }
            } ?: "",
            speedOverLimit = event.maxSpeed?.let { event.limit?.let { limit -> it - limit } } ?: 0,
            startedThisDay = event.startedThisDay,
            finishedThisDay = event.finishedThisDay,
            limitWithMetrics = event.limitWithMetrics,
            fuelInitialValue = event.fuelInitialValue,
            fuelFinalValue = event.fuelFinalValue,
            fuelConsumption = event.fuelConsumption,
            evConsumption = event.evConsumption
        )
    }

/**
 * The `limit` argument is stored as fwdLimit. `fwdLimit` is the fallback when the event has no
 * limit of its own.
 */
fun Event.toUnitEventWithParams(
    timeTotal: Long = 0L,
    maxSpeedTime: Long = 0L,
    track: List<Position>? = null,
    min: Double? = null,
    avg: Double? = null,
    max: Double? = null,
    sum: Double? = null,
    limit: Int? = null,
    fwdLimit: Int? = null
): UnitEvent =
    this.let { event ->
        UnitEvent(
            event.id,
            event.from?.toDomainPoint(),
            event.to?.toDomainPoint(),
            "",
            null,
            event.formattedValue,
            null,
            event.avgSpeedWithMetrics,
            event.distanceWithMetrics,
            speedWithMetrics(event.maxSpeed, event.avgSpeedWithMetrics),
            event.distance,
            event.type ?: 1,
            if ((event.to?.timeMs ?: 0L) - (event.from?.timeMs ?: 0L) > 0) ((event.to?.timeMs
                ?: 0L) - (event.from?.timeMs
                ?: 0L)) / 1000 else 0L,
            maxSpeedTime,
            timeTotal,
            track = track ?: decodeTrack(event.track),
            timeDiff = event.timeDiff ?: 0L,
            latDiff = event.latDiff,
            lonDiff = event.lonDiff,
            limit = event.limit ?: fwdLimit,
            limitFormattedValue = event.maxSpeed?.let { maxSpeed ->
                event.limit?.let { eventLimit ->
                    speedWithMetrics(maxSpeed - eventLimit, event.maxSpeedWithMetrics).toString()
                }
            } ?: "",
            speedOverLimit = event.maxSpeed?.let { maxSpeed ->
                (event.limit ?: fwdLimit)?.let { speedLimit -> maxSpeed - speedLimit }
            } ?: 0,
            startedThisDay = event.startedThisDay,
            finishedThisDay = event.finishedThisDay,
            childEvents = this.childEvents?.toUnitEventList() ?: emptyList(),
            limitWithMetrics = event.limitWithMetrics,
            fuelConsumption = event.fuelConsumption,
            evConsumption = event.evConsumption,
            fwdLimit = limit,
            ignitionDuration = ignitionDuration,
            sensorId = sensorId,
            noTripsFurther = noTripsFurther,
            firstTripAfterNoTrips = firstAfterNothing,
            ignitionTotals = ignitionTotals,
            name = text,
            secondaryType = triggerType?.value,
            expression = expression,
            executedBranch = executedBranch,
            min = min,
            avg = avg,
            max = max,
            sum = sum
        )
    }

/**
 * Null entries are kept, so positions match the input.
 */
fun Collection<Event?>.toUnitEventList(): List<UnitEvent?> =
    this.map { it?.toUnitEvent() }

// Decodes the track string: each coordinate delta is a chain of 5-bit chunks offset by 64, starting from 1.
fun decodeTrack(encodedRoute: String?): List<Position> {
    // Null or empty input returns an empty list.
    val poly = ArrayList<Position>()
    val len = encodedRoute?.length ?: 0
    var index = 0
    var lat = 0
    var lng = 0

    while (index < len) {
        var shift = 0
        // The offset starts at 1, so a single 'A' (code 65) gives result 2, a delta of +1
        // (0.00001°). '@' gives -1.
        var result = 1
        var b: Int
        do {
            // Non-null here, because len is positive only for a non-null string. Input that ends
            // inside a chunk, or after the latitude only, throws an index exception.
            b = encodedRoute!![index++].code - 64
            result += b shl shift
            shift += 5
        } while (b >= 31)

        // The low bit is the sign. An odd result is negated by bitwise inversion.
        val dlat = if (result and 1 != 0) (result shr 1).inv() else result shr 1
        lat += dlat

        shift = 0
        result = 1
        do {
            b = encodedRoute[index++].code - 64
            result += b shl shift
            shift += 5
        } while (b >= 31)

        val dlng = if (result and 1 != 0) (result shr 1).inv() else result shr 1
        lng += dlng

        // A point with either coordinate exactly 0 is skipped. Its deltas are still accumulated,
        // so later points stay correct.
        if (lat != 0 && lng != 0) {
            poly.add(
                Position(
                    lat * 1E-5,
                    lng * 1E-5
                )
            )
        }
    }
    return poly
}

fun LocationData.toLocation(): Location {
    return Location(latitude, longitude).also {
        it.altitude = altitude
        it.speed = speed
        it.bearing = bearing
    }
}

/**
 * x is the longitude and y the latitude. A missing time becomes 0.
 */
fun Point.toDomainPoint() = DomainPoint(
    timeMs = timeMs ?: 0L,
    latitude = y,
    longitude = x,
)

fun UnitStateData.toUnitStateData(
    serverTime: ServerTime2,
    sensorStates: List<SensorState>?
): UnitState {
    return UnitState(
        t1 = from?.toDomainPoint(),
        t2 = to?.toDomainPoint(),
        state = state,
        ignition = ignition,
        maxSpeed = maxSpeed,
        currentSpeed = currSpeed,
        avgSpeedValue = avgSpeed,
        avgSpeedFormattedValue = avgSpeedWithMetrics,
        timeTotal = distance,
        timeTotalFormattedValue = distanceWithMetrics,
        fuelLevel = fuelLevel,
        chargeLevel = chargeLevel,
        odometer = odometer,
        course = course,
        altitude = altitude,
        serverTime = ServerTime(serverTime.getTime(), serverTime.getTimeZone()),
        sensorStates = sensorStates,
    )
}

/**
 * The command name becomes the id and the command type the itemId. The type is always empty.
 */
fun CommandData.toCommandData(templateData: CommandTemplateData? = null): Command2 = Command2(
    id = name,
    itemId = commandType,
    type = "",
    accessLevel = accessLevel,
    params = params,
    template = templateData?.toRepo()
)

fun CommandTemplateData.toRepo(): CommandTemplate2 = CommandTemplate2(
    type = this.type,
    hwFormat = this.hwFormat,
).also {
    // Fields are appended in their source order.
    it.fields.addAll(this.fields.map { field -> field.toRepo() })
}

/**
 * Names cross here: label becomes name, title becomes label, defaultValue becomes placeholder,
 * value becomes params, and id becomes linkType.
 */
fun FieldData.toRepo(): CommandField = CommandField(
    name = this.label,
    type = this.type,
    label = this.title,
    placeholder = this.defaultValue,
    validate =  this.validate,
    min = this.min,
    max = this.max,
    maxLength =  this.maxLength,
    required = this.required,
    params = this.value,
    linkType = this.id
)

fun Collection<CommandData>.toCommandDataList(): List<Command2> =
    this.map { it.toCommandData() }

fun Collection<Event>.toUnitEventsWithLimit(
    limit: Int? = null,
): List<UnitEvent> {
    // Speeding events skip the forwarded limit. All other events carry it as fwdLimit, and as
    // their limit when they have none.
    return this.map { if (it.type == Event.STATE_SPEEDING) it.toUnitEvent() else it.toUnitEventWithParams(limit = limit) }
}
