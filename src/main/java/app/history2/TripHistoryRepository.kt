/*
 * Builds one day of a unit's history list and caches it by day and speeding settings.
 * getUnitEvents looks the day up in a synchronized map, and on a miss or a reload buildDay makes
 * one history request. From the response it derives the trips with their speedings, the parkings
 * between trips, and the sensor and registered events. total and ignitionTotals add summary rows
 * that stay ahead of the rows sorted by time, and every row is stamped with the day, offset,
 * server time and measure. Day bounds come from the current server time, so each call reads the
 * session first.
 */
package app.history2

import app.gateway.UnitEventRepository
import app.mapper.toDomainPoint
import app.mapper.toUnitEvent
import app.mapper.toUnitEventWithParams
import app.monitoring.AppSettings
import app.point.PointSource
import app.settings3.AppSettingsLocal
import app.sync2.UnitCache
import app.util3.CalendarUtils
import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.data.model.HistoryData
import com.jalberix.wialon.data.repository.BaseRepository
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.UnitEvent
import ui.AppConfig
import kotlin.math.roundToInt

/**
 * A unit's history for one day of the server's calendar: the day's summary, then its trips (with
 * their speedings), the parkings between them, fuel and charge events, ignition totals and, when the
 * user shows them, the registered (notification) events, oldest first.
 */
internal class TripHistoryRepository(
    private val eventsRemote: PointSource,
    private val historyRemote: HistoryApi,
    private val itemLocal: UnitCache,
    private val session: AppSettings,
    private val appSettingsLocal: AppSettingsLocal
) : BaseRepository(), UnitEventRepository {

    /**
     * The key holds the day's start time as well as its offset. After midnight offset 0 names a
     * new day, so it does not hit the entry built for yesterday. Changing any speeding setting
     * also gives a new key and a fresh build.
     */
    private data class DayKey(
        val unitId: Long,
        val dayOffset: Int,
        val speedingMode: Int?,
        val speedLimit: Int?,
        val speedingMinDuration: Int?,
        val dayStart: Long
    )

    /** Days already built, so scrolling back over them does not ask the server again. */
    private val days = mutableMapOf<DayKey, List<UnitEvent>>()

    /**
     * Called as (unit, unit id, day offset from today (0, -1, ...), speeding mode, speed limit,
     * minimal speeding duration in seconds, reload). Speeding mode 1 takes the server's speeding
     * detector, 0 takes trips faster than the speed limit, anything else shows no speedings.
     */
    override fun getUnitEvents(
        unit: AppUnit,
        unitId: Long,
        dayOffset: Int,
        speedingMode: Int?,
        speedLimit: Int?,
        speedingMinDuration: Int?,
        reload: Boolean
    ): List<UnitEvent> = withTry {
        val dayStart = CalendarUtils.getDayBoundsSeconds(dayOffset, session.getCurrentUnitSnapshot())[0]
        val key = DayKey(unit.id, dayOffset, speedingMode, speedLimit, speedingMinDuration, dayStart)
        /**
         * A reload skips the lookup, but the rebuilt day still replaces the entry below. The map
         * is locked only for the get and the put, not during buildDay. Two callers that miss at
         * the same time both build, and the last write wins.
         */
        val cached = if (reload) null else synchronized(days) { days[key] }
        cached ?: buildDay(unit, key).also { events -> synchronized(days) { days[key] = events } }
    }

    private fun buildDay(unit: AppUnit, key: DayKey): List<UnitEvent> {
        val serverTime = session.getCurrentUnitSnapshot()
        val bounds = CalendarUtils.getDayBoundsSeconds(key.dayOffset, serverTime)
        val dayFrom = bounds[0]
        val dayTo = bounds[1]
        val sid = session.getTimeZoneId()
        val measure = session.getMeasureUnit()

        // Fuel and charge sensors are picked by exact type text from the unit's cached sensors. An
        // empty list means no fuel or charge consumption is asked for.
        val sensors = itemLocal.getUnit(unit.id).sensors.orEmpty()
        val fuelSensors = sensors.filter { it.type == FUEL_LEVEL_SENSOR }
        val chargeSensors = sensors.filter { it.type == BATTERY_LEVEL_SENSOR }
        val withNotificationEvents = appSettingsLocal.isNotificationEventsInHistoryShown(session.getLoggedInUserId(), AppConfig.baseUrl)
        // Fixed speedings need a limit; without one no speedings are asked for.
        val speedingMode = if (key.speedingMode == 0 && key.speedLimit == null) NO_SPEEDINGS else key.speedingMode ?: NO_SPEEDINGS

        // One request carries everything the day needs. A null answer becomes a HistoryData with
        // all fields null, so every list below is empty, but the summary row is still built.
        val history = historyRemote.fetchHistory(
            unit.id,
            dayFrom - REGISTERED_EVENTS_MARGIN,
            dayFrom,
            dayTo,
            dayTo + REGISTERED_EVENTS_MARGIN,
            measure,
            ALL_EVENTS_QUERY,
            speedingMode,
            key.speedLimit?.toDouble(),
            fuelSensors,
            chargeSensors,
            ALL_EVENTS_QUERY,
            sid,
            withNotificationEvents,
            false,
            unit.measureSystem ?: measure
        ) ?: HistoryData(null, null, null, null, null, null)

        // The day bounds are in seconds and event times in milliseconds.
        val dayStartMs = dayFrom * 1000
        val dayEndMs = dayTo * 1000
        val detected = history.llsAndSpeedingAndIgnitionEvents.orEmpty()

        // A trip is kept when it overlaps the day at all. A trip from 23:50 the day before to
        // 00:20 is kept and is later marked as not started this day.
        val trips = detected.filter { it.type == Event.STATE_TRIP }
            .filter { it.endMs() >= dayStartMs && it.startMs() <= dayEndMs }
            .sortedWith(EventStartTimeComparator())
        // Durations are truncated to whole seconds before the minimum is applied. With a minimum
        // of 30, a 29.9 s speeding is dropped. A null minimum keeps all speedings.
        val speedings = when (speedingMode) {
            1 -> detected.filter { it.type == Event.STATE_SPEEDING }
            0 -> history.tripsAsSpeedings.orEmpty()
            else -> emptyList()
        }.filter { (it.endMs() - it.startMs()) / 1000 >= (key.speedingMinDuration ?: 0) }

        val rows = mutableListOf<UnitEvent>()

        trips.forEach { trip ->
            trip.startedThisDay = trip.startMs() >= dayStartMs
            trip.finishedThisDay = trip.endMs() <= dayEndMs
            // A speeding belongs to a trip when it starts inside the trip, both ends inclusive.
            trip.childEvents = speedings.filter { it.startMs() >= trip.startMs() && it.startMs() <= trip.endMs() }
                .sortedWith(EventStartTimeComparator())
        }
        val tripEvents = trips.map { trip ->
            trip.toUnitEventWithParams(fwdLimit = key.speedLimit).apply {
                hasChildren = !childEvents.isNullOrEmpty()
                userMeasure = measure
            }
        }
        // The trip still under way ends at the last message, so it is the current one on today's page.
        tripEvents.lastOrNull()?.takeIf { key.dayOffset == 0 && it.finishedThisDay == true && trips.last().endMs() >= serverTime.seconds * 1000 - CURRENT_TRIP_GAP_MS }
            ?.isCurrentTrip = true
        rows += tripEvents

        // Each gap between consecutive trips becomes a parking. A trip ending at 10:00 followed by
        // one starting at 10:30 gives 1800 s.
        val parkings = tripEvents.zipWithNext { trip, next -> parking(trip.to, next.from) }.toMutableList()
        tripEvents.lastOrNull()?.let { last ->
            val parkedUntil = minOf(dayEndMs, serverTime.seconds * 1000)
            // The closing parking runs from the last trip's end to the day's end, or to now on
            // today's page. A last trip with no end point gets none, because its end then equals
            // parkedUntil.
            if (!last.isCurrentTrip && (last.to?.timeMs ?: parkedUntil) < parkedUntil) {
                parkings += parking(last.to, last.to?.copy(timeMs = parkedUntil)).apply { noTripsFurther = true }
            }
        }
        // This is set only when there is at least one parking, and is true only when the day has
        // exactly one trip.
        parkings.firstOrNull()?.firstAfterNothing = tripEvents.size == 1
        rows += parkings

        // Fuel level, theft and charge events count only if they start inside the day, both bounds
        // inclusive.
        rows += detected.filter {
            it.type == Event.STATE_LLS || it.type == Event.STATE_THEFT || it.type == Event.STATE_CHARGE
        }.filter { it.startMs() in dayStartMs..dayEndMs }.map { it.toUnitEvent() }

        if (withNotificationEvents) {
            // Registered events are also cut back to the day itself, since the request window is
            // wider.
            rows += history.registeredEvents.orEmpty()
                .filter { it.startMs() in dayStartMs..dayEndMs }
                .map { it.toUnitEventWithParams() }
        }

        val ignitions = detected.filter { it.type == Event.STATE_IGNITION && it.endMs() >= dayStartMs && it.startMs() <= dayEndMs }
        val headers = mutableListOf(total(unit, history, tripEvents, parkings, dayFrom, dayTo, sid))
        // If two sensors share an id, associate keeps the last name. A sensor without a name gives
        // an empty string.
        if (ignitions.isNotEmpty()) headers += ignitionTotals(ignitions, sensors.associate { it.sensorId to (it.name ?: "") }, dayStartMs, dayEndMs)

        val serverDay = ServerTime(serverTime.seconds, serverTime.timeZone)
        // Only the rows are sorted, so the summary and then the ignition row stay first. onEach
        // changes the row objects in place and returns the same list.
        return (headers + rows.sortedWith(UnitEventStartTimeComparator())).onEach {
            it.currentDay = dayStartMs
            it.offsetFromNow = key.dayOffset
            it.serverTime = serverDay
            it.userMeasure = measure
        }
    }

    private fun parking(from: com.jalberix.wialon.domain.entities.Point?, to: com.jalberix.wialon.domain.entities.Point?): UnitEvent {
        // A missing point counts as time 0, and a negative span becomes 0. For example, 10:00:00
        // to 10:30:00 gives 1800.
        val seconds = ((to?.timeMs ?: 0L) - (from?.timeMs ?: 0L)).coerceAtLeast(0L) / 1000
        return UnitEvent(
            from = from,
            to = to,
            type = Event.STATE_PARKING,
            diffTime = seconds,
            parkingTime = seconds,
            latitude = from?.latitude,
            longitude = from?.longitude
        )
    }

    /**
     * The day's summary row: mileage, time in trips and parked, fuel and charge used, and the day's
     * route (the server's route for the day, or the trips' tracks when it gives none).
     */
    private fun total(
        unit: AppUnit,
        history: HistoryData,
        trips: List<UnitEvent>,
        parkings: List<UnitEvent>,
        dayFrom: Long,
        dayTo: Long,
        sid: String
    ): UnitEvent {
        val dayTrips = history.tripsByDayIntervalForTotal.orEmpty().filter { it.type == Event.STATE_TRIP }
        // The trips' distances as the server formats them ("12.5 km"), summed in that unit
        val shown = dayTrips.mapNotNull { it.distanceWithMetrics }.ifEmpty { trips.mapNotNull { it.distanceWithMetrics } }
        // Only the number before the first space is summed, with a comma read as a point, and
        // unreadable values count as 0. "12,5 km" plus "3.4 km" gives 15.9: distance 16, shown as
        // "15.9 km".
        val sum = shown.sumOf { it.split(" ")[0].replace(",", ".").toDoubleOrNull() ?: 0.0 }
        val distance = sum.roundToInt()
        // The unit is taken from the first string only. With no strings it is null, and the row
        // shows no distance text.
        val distanceUnit = shown.firstOrNull()?.split(" ")?.getOrNull(1)

        val fuel = history.fuelConsumptionsByIntervals.orEmpty()
            .filter { (interval, _) -> interval.overlaps(dayFrom, dayTo) }
            .flatMap { it.second }.mapNotNull { it.fuelConsumption }
        val charge = history.chargeConsumptionsByIntervals.orEmpty()
            .filter { (interval, _) -> interval.overlaps(dayFrom, dayTo) }
            .flatMap { it.second }.mapNotNull { it.evConsumption }
        // Null rather than 0 when no interval reports consumption, so the row can tell no data
        // from none used.
        val fuelUsed = fuel.takeIf { it.isNotEmpty() }?.sum()
        val chargeUsed = charge.takeIf { it.isNotEmpty() }?.sum()

        // A failed route load is logged and treated as empty. An empty route falls back to the
        // trips' tracks joined in trip order.
        val route = try {
            eventsRemote.loadPoints(unit.id, sid, dayFrom, dayTo).map { Position(it.y, it.x) }
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }.ifEmpty { trips.flatMap { it.track } }

        return UnitEvent(
            from = trips.firstOrNull()?.from,
            to = trips.lastOrNull()?.to,
            distanceWithMetrics = distanceUnit?.let { "${(sum * 10).roundToInt() / 10.0} $it" },
            distance = distance,
            type = Event.STATE_TOTAL,
            // The row shows these as durations in ms
            tripTime = trips.sumOf { it.diffTime } * 1000,
            parkingTime = parkings.sumOf { it.diffTime } * 1000,
            track = route,
            absoluteFuelConsumptionByDay = fuelUsed,
            averageFuelConsumptionByDay = fuelUsed?.perHundred(distance),
            absoluteBatteryConsumptionByDay = chargeUsed,
            averageBatteryConsumptionByDay = chargeUsed?.perHundred(distance),
            totalConsumption = fuelUsed,
            totalBatteryConsumption = chargeUsed
        )
    }

    /**
     * Time with the ignition on per ignition sensor, counted within the day.
     */
    private fun ignitionTotals(ignitions: List<Event>, sensorNames: Map<Long, String>, dayStartMs: Long, dayEndMs: Long): UnitEvent {
        // Each ignition span is clipped to the day before summing, and spans without a sensor
        // group under 0. A span from 23:00 the day before to 01:00 adds 3600 s.
        val totals = ignitions.groupBy { it.sensorId ?: 0L }.map { (sensorId, events) ->
            val seconds = events.sumOf { (minOf(it.endMs(), dayEndMs) - maxOf(it.startMs(), dayStartMs)).coerceAtLeast(0L) } / 1000
            Triple(sensorId, sensorNames[sensorId] ?: "", seconds)
        }
        return UnitEvent(
            from = ignitions.minByOrNull { it.startMs() }?.from?.toDomainPoint(),
            to = ignitions.maxByOrNull { it.endMs() }?.to?.toDomainPoint(),
            type = Event.STATE_TOTAL_IGNITION,
            ignitionTotals = totals,
            ignitionDuration = totals.sumOf { it.third }
        )
    }

    private fun Event.startMs(): Long = from?.timeMs ?: 0L

    /**
     * An event with no end point has zero length at its start.
     */
    private fun Event.endMs(): Long = to?.timeMs ?: startMs()

    /**
     * A null bound is open-ended, and touching bounds count as an overlap.
     */
    private fun Interval.overlaps(from: Long, to: Long): Boolean =
        (timeFrom ?: Long.MIN_VALUE) <= to && (timeTo ?: Long.MAX_VALUE) >= from

    /** Used per 100 distance units; none without distance. */
    private fun Double.perHundred(distance: Int): Double? = if (distance > 0) this * 100 / distance else null

    companion object {
        /**
         * -1 matches neither 0 nor 1 in the speedings selection, so it falls to the empty branch.
         */
        private const val NO_SPEEDINGS = -1
        private const val ALL_EVENTS_QUERY = "*"
        private const val FUEL_LEVEL_SENSOR = "fuel level"
        private const val BATTERY_LEVEL_SENSOR = "battery level"

        /** The history request narrows registered events by this much (30 hours) on each side. */
        private const val REGISTERED_EVENTS_MARGIN = 30L * 3600

        /** A trip whose last message is this recent is still going on. */
        private const val CURRENT_TRIP_GAP_MS = 10L * 60 * 1000
    }
}
