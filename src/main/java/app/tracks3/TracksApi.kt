package app.tracks3

import com.jalberix.wialon.data.model.PositionData
import com.jalberix.wialon.data.model.TracksData

/**
 * Remote side of the tracks: the track layer of a unit over an interval, its messages and sensor
 * values, and hit tests on it.
 */
interface TracksApi {

    fun renderRouteUnit(sid: String)

    fun loadSensorValues(unitId: Long, indexFrom: Long, indexTo: Long, sensorsIds: List<Long>, sid: String): List<Map<Long, String>>

    fun findPosition(x: Double, y: Double, diff: Int, viewId: Int, sid: String): PositionData?

    fun loadTracks(
        unitId: Long,
        fromTime: Long?,
        toTime: Long?,
        measure: Int,
        sid: String,
        tripDetector: Int?,
        speedLimit: Double?,
        trackColor: String,
        sensorsValuesCalc: Boolean,
        routeUnitDetector: Boolean,
        llsDetector: Boolean,
        fuelConsumption: Boolean,
        speedingsDetector: Boolean,
        calculateInterval: Boolean
    ): TracksData

    fun loadMessages(
        unitId: Long,
        measure: Int,
        indexFrom: Long?,
        indexTo: Long?,
        sid: String,
        onlyPositions: Boolean
    ): List<TrackMessageData>

    fun getLastMessageTime(unitId: Long, sid: String): Long
}
