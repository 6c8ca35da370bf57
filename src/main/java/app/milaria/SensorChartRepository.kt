/*
 * Builds a one-day chart for a unit's sensor. It reads the current server time from app settings
 * and turns the day offset into second bounds. It looks up the sensor in the cached unit to get
 * its metrics label, fetches the values remotely and maps them into chart points. getSensorChart
 * is the public entry and runs the whole build inside withTry from the base repository.
 */
package app.milaria

import app.gateway.SensorChartSource
import app.monitoring.AppSettings
import app.sync2.UnitCache
import app.util3.CalendarUtils
import app.util3.ServerTime2
import com.jalberix.wialon.data.repository.BaseRepository
import com.jalberix.wialon.domain.entities.SensorChart
import com.jalberix.wialon.domain.entities.SensorChartPoint
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.TimeSeconds

internal class SensorChartRepository(
    private val sessionLocal: AppSettings,
    private val itemLocal: UnitCache,
    private val sensorsRemote: SensorChartRemote
) : BaseRepository(), SensorChartSource {

    /**
     * The pair from CalendarUtils.getDayBoundsSeconds is destructured and rebuilt, with the start
     * seconds first and the end seconds second.
     */
    private fun resolveTimeRange(serverTime: ServerTime2, dayOffset: Int): Pair<Long, Long> {
        val (fromTime, toTime) = CalendarUtils.getDayBoundsSeconds(dayOffset, serverTime)
        return fromTime to toTime
    }

    private fun buildSensorChart(dayOffset: Int, unitId: Long, sensorId: Long): SensorChart {
        val serverTime = sessionLocal.getCurrentUnitSnapshot()
        sessionLocal.getMeasureUnit()
        val (fromTime, toTime) = resolveTimeRange(serverTime, dayOffset)

        val unit = itemLocal.getUnit(unitId)
        // If sensors is null, sensorData is null and the measure falls back to an empty string. If
        // the list has no sensor with this id, first throws NoSuchElementException.
        val sensorData = unit.sensors?.let { list -> list.first { it.sensorId == sensorId } }

        val sensorValues = sensorsRemote.fetchSensorValues(
            unitId = unitId,
            fromTime = fromTime,
            toTime = toTime,
            sensorId = sensorId,
            sid = sessionLocal.getTimeZoneId()
        )

        // Each remote value becomes one point, in the same order. A null formatted value becomes
        // an empty string, and id and formattedRawValue are dropped.
        val sensorPoints = sensorValues.map { sensorValue ->
            SensorChartPoint(
                value = sensorValue.value,
                formatedValue = sensorValue.formattedValue ?: "",
                time = TimeSeconds(sensorValue.time)
            )
        }

        // Time and zone come from the snapshot read before the remote fetch.
        return SensorChart(
            serverTime = ServerTime(
                time = serverTime.seconds,
                timeZone = serverTime.timeZone
            ),
            measure = sensorData?.metrics ?: "",
            points = sensorPoints
        )
    }

    override fun getSensorChart(unitId: Long, sensorId: Long, dayOffset: Int): SensorChart =
        withTry {
            buildSensorChart(dayOffset, unitId, sensorId)
        }
}
