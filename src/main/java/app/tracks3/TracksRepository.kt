package app.tracks3

import app.gis.GisRemoteDataSource
import app.mapper.toUnitEvent
import app.mapper.toUnitEventWithParams
import app.monitoring.AppSettings
import app.sync2.toPosition
import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.data.model.PositionData
import com.jalberix.wialon.data.model.TracksData
import com.jalberix.wialon.data.model.TracksInfo as TracksInfoData
import com.jalberix.wialon.data.repository.BaseRepository
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Point
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.domain.entities.reports.ReportsSettings
import com.jalberix.wialon.domain.entities.tracks.TracksInfo
import app.tracks.TrackPoint as DomainTrackPoint

/**
 * The track of one unit over an interval: the server draws it as a render layer, this repository
 * keeps what came back with it (summary and events) and reads the layer's messages portion by
 * portion, keeping them in the local store.
 *
 * The gateway's parameter names do not say what its callers pass; each override names what it
 * receives.
 */
class TracksRepository(
    private val tracksRemote: TracksApi,
    private val tracksLocal: TrackRepository,
    private val gisRemote: GisRemoteDataSource,
    private val session: AppSettings
) : BaseRepository(), app.gateway.TrackRepository {

    /** Summary of the last track built, with its unit and interval (seconds). */
    private var lastTrack: LoadedTrack? = null

    /** The events found on the last track, oldest first. */
    private var trackEvents: List<UnitEvent> = emptyList()

    private class LoadedTrack(val unit: AppUnit, val timeFrom: Long, val timeTo: Long, val info: TracksInfoData)

    /**
     * Called with a time in seconds: the index of the layer's message at that time.
     */
    override fun getTrackPointCount(unitId: Long): Long = withTry {
        tracksRemote.getLastMessageTime(unitId, session.getTimeZoneId())
    }

    /**
     * Removes the layer on the server and forgets the points and events kept for it.
     */
    override fun clearTracks() {
        lastTrack = null
        trackEvents = emptyList()
        tracksLocal.clearTrackPoints()
        withTry { tracksRemote.renderRouteUnit(session.getTimeZoneId()) }
    }

    override fun getTrackEvents(): List<UnitEvent> = trackEvents

    /**
     * The summary of the track last built for this unit; the interval only has to lie within it.
     */
    override fun getTracksInfo(unitId: Long, timeFrom: Long, timeTo: Long): TracksInfo {
        val track = lastTrack?.takeIf { it.unit.id == unitId && timeFrom >= it.timeFrom && timeTo <= it.timeTo }
            ?: throw NoSuchElementException("No track built for unit $unitId in $timeFrom..$timeTo")
        return track.info.toTracksInfo()
    }

    /**
     * Called with a point's latitude and longitude and the hit-test scale and radius.
     */
    override fun getPositionAt(latitude: Double, longitude: Double, x: Int, y: Int): Position = withTry {
        tracksRemote.findPosition(latitude, longitude, x, y, session.getTimeZoneId())?.toPosition()
            ?: throw NoSuchElementException("No track position at $latitude, $longitude")
    }

    /**
     * Called as (unit, from, to, speeding settings or null, registered events, fuel fillings, fuel
     * drains, charges, parkings, distance text of addresses). Builds the layer and returns its
     * message count (0 when the interval holds no messages).
     */
    override fun loadTracks(
        unit: AppUnit,
        timeFrom: Long,
        timeTo: Long,
        settings: ReportsSettings?,
        withRegisteredEvents: Boolean,
        withFillings: Boolean,
        withDrains: Boolean,
        withCharges: Boolean,
        withParkings: Boolean,
        distanceText: String,
        reload: Boolean
    ): Int = withTry {
        lastTrack = null
        trackEvents = emptyList()
        tracksLocal.clearTrackPoints()

        val data = tracksRemote.loadTracks(
            unitId = unit.id,
            fromTime = timeFrom,
            toTime = timeTo,
            measure = session.getMeasureUnit(),
            sid = session.getTimeZoneId(),
            tripDetector = settings?.speedingMode,
            speedLimit = settings?.speedLimit?.toDouble(),
            trackColor = unit.trackSpeed,
            sensorsValuesCalc = withRegisteredEvents,
            routeUnitDetector = withParkings,
            llsDetector = withFillings || withDrains,
            fuelConsumption = withCharges,
            speedingsDetector = settings != null,
            calculateInterval = true
        )

        lastTrack = LoadedTrack(unit, timeFrom, timeTo, data.tripsInfo)

        val events = data.toEvents().filter { event ->
            when (event.type) {
                Event.STATE_LLS -> withFillings
                Event.STATE_THEFT -> withDrains
                Event.STATE_CHARGE -> withCharges
                Event.STATE_REGISTERED_EVENT -> withRegisteredEvents
                Event.STATE_PARKING -> withParkings
                Event.STATE_SPEEDING -> settings != null
                else -> false
            }
        }.map { if (it.type == Event.STATE_REGISTERED_EVENT) it.toUnitEventWithParams() else it.toUnitEvent() }.sortedBy { it.from?.timeMs ?: 0L }

        trackEvents = events.withAddresses(distanceText)
        data.tripsInfo.messagesCount ?: 0
    }

    /**
     * Called as (unit, message index, distance text of addresses, reload). Returns the portion of
     * PORTION_SIZE messages that holds the index, from the local store when it was read before.
     */
    override fun getTrackPoints(unit: AppUnit, timeFrom: Long, layerName: String, reload: Boolean): List<DomainTrackPoint> = withTry {
        val portionStart = timeFrom / PORTION_SIZE * PORTION_SIZE
        val portionEnd = portionStart + PORTION_SIZE - 1

        val stored = if (reload) emptyList() else tracksLocal.findTrackPoints(portionStart, portionEnd)
        val points = stored.ifEmpty {
            loadPortion(unit, portionStart, portionEnd, layerName).also { tracksLocal.saveTrackPoints(it) }
        }
        points.filter { it.indexId >= timeFrom }.map { it.toDomainTrackPoint() }
    }

    private fun loadPortion(unit: AppUnit, indexFrom: Long, indexTo: Long, distanceText: String): List<TrackPoint> {
        val messages = tracksRemote.loadMessages(
            unitId = unit.id,
            measure = session.getMeasureUnit(),
            indexFrom = indexFrom,
            indexTo = indexTo,
            sid = session.getTimeZoneId(),
            onlyPositions = true
        )
        val sensorNames = unit.sensor.orEmpty().associate { it.sensorId to it.name }
        val addresses = resolveAddresses(messages.mapNotNull { it.position }, distanceText)

        var positionIndex = 0
        return messages.mapIndexed { index, message ->
            val address = message.position?.let { addresses.getOrNull(positionIndex++) }
            TrackPoint(
                indexId = indexFrom + index,
                unitId = unit.id,
                time = message.time,
                data = message.position,
                address = address,
                parameters = message.parameters,
                sensors = message.sensors?.associate { sensor ->
                    sensor.sensorId to ((sensorNames[sensor.sensorId] ?: "") to (sensor.value ?: ""))
                }
            )
        }
    }

    /**
     * One address per position, in their order; none when the lookup fails.
     */
    private fun resolveAddresses(positions: List<PositionData>, distanceText: String): List<String> {
        if (positions.isEmpty()) return emptyList()
        return try {
            // getAddressNames takes the GIS sid, the session id and the distance text in its last
            // three places.
            gisRemote.getAddressNames(
                session.getLoggedInUserId().toString(),
                positions,
                session.getAccessLevel(),
                session.getSpeedLimit(),
                session.getDefaultZoom(),
                session.getSessionId(),
                session.getTimeZoneId(),
                distanceText
            )
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    private fun List<UnitEvent>.withAddresses(distanceText: String): List<UnitEvent> {
        val located = filter { it.from?.latitude != null && it.from?.longitude != null }
        val addresses = resolveAddresses(
            located.map { PositionData(it.from!!.latitude!!, it.from!!.longitude!!, 0.0, 0, 0, 0, it.from!!.timeMs ?: 0L, null) },
            distanceText
        )
        located.forEachIndexed { index, event -> addresses.getOrNull(index)?.let { event.address = it } }
        return this
    }

    /**
     * Speedings, fuel and charge events of the layer, the parkings between its trips, the fixed
     * speedings and the registered events.
     */
    private fun TracksData.toEvents(): List<Event> {
        val events = mutableListOf<Event>()
        speedings?.forEach { (key, value) ->
            val list = (value as? List<*>)?.filterIsInstance<Event>().orEmpty()
            if (key == "trips") events += list.toParkings() else events += list
        }
        events += fixedSpeedings?.filterIsInstance<Event>().orEmpty()
        events += registeredEvents?.filterIsInstance<Event>().orEmpty()
        return events
    }

    /**
     * A parking lasts from the end of one trip to the start of the next.
     */
    private fun List<Event>.toParkings(): List<Event> =
        sortedBy { it.from?.timeMs ?: 0L }.zipWithNext { trip, next ->
            Event(Event.STATE_PARKING, from = trip.to, to = next.from)
        }.filter { (it.from?.timeMs ?: 0L) < (it.to?.timeMs ?: 0L) }

    private fun TracksInfoData.toTracksInfo(): TracksInfo = TracksInfo(
        layerName = layerName,
        southwestLat = southwestLat,
        southwestLon = southwestLon,
        northeastLat = northeastLat,
        northeastLon = northeastLon,
        messagesCount = messagesCount,
        firstPosition = firstPosition?.let { Point(it.timeMs, it.y, it.x) },
        lastPosition = lastPosition?.let { Point(it.timeMs, it.y, it.x) },
        mileageInKm = mileage,
        maxSpeed = maxSpeed
    )

    private fun TrackPoint.toDomainTrackPoint(): DomainTrackPoint =
        DomainTrackPoint(indexId, unitId, time, data?.toPosition(), address, parameters, sensors)

    companion object {
        /** The player reads the layer's messages in portions of this many. */
        private const val PORTION_SIZE = 1000L
    }
}
