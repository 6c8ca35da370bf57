package app.milaria

import app.gateway.MilaRiaSource
import app.monitoring.AppSettings
import app.sync2.UnitCache
import app.util3.CalendarUtils
import app.util3.ServerTime2
import com.jalberix.wialon.data.repository.BaseRepository
import com.jalberix.wialon.domain.entities.MilaRia
import com.jalberix.wialon.domain.entities.MilaRiaPoint
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.TimeSeconds

internal class MilaRiaRepository(
    private val sessionLocal: AppSettings,
    private val itemLocal: UnitCache,
    private val sensorsRemote: MilaRiaRemote
) : BaseRepository(), MilaRiaSource {

    private fun resolveTimeRange(serverTime: ServerTime2, dayOffset: Int): Pair<Long, Long> {
        // Day bounds in seconds are computed from the server time snapshot, not the device clock.
        val (fromTime, toTime) = CalendarUtils.getDayBoundsSeconds(dayOffset, serverTime)
        return fromTime to toTime
    }

    private fun buildMilaRia(dayOffset: Int, unitId: Long, sensorId: Long): MilaRia {
        val serverTime = sessionLocal.getCurrentUnitSnapshot()
        sessionLocal.getVersion()
        val (fromTime, toTime) = resolveTimeRange(serverTime, dayOffset)

        val unit = itemLocal.getUnit(unitId)
        // first throws if the sensor list lacks this sensorId. A null list instead gives an empty
        // metrics label.
        val sensorData = unit.sensors?.let { list -> list.first { it.sensorId == sensorId } }

        val sensorValues = sensorsRemote.fetchSensorValues(
            unitId = unitId,
            fromTime = fromTime,
            toTime = toTime,
            sensorId = sensorId,
            timeZoneId = sessionLocal.getTimeZoneId()
        )

        val sensorPoints = sensorValues.map { sensorValue ->
            MilaRiaPoint(
                value = sensorValue.value,
                formatedValue = sensorValue.formattedValue ?: "",
                time = TimeSeconds(sensorValue.time)
            )
        }

        // The same snapshot sets both the fetch range and the chart's time, so they describe the
        // same day.
        return MilaRia(
            serverTime = ServerTime(
                time = serverTime.seconds,
                timeZone = serverTime.timeZone
            ),
            measure = sensorData?.metrics ?: "",
            points = sensorPoints
        )
    }

    override fun getMilaRia(unitId: Long, sensorId: Long, dayOffset: Int): MilaRia =
        withTry {
            buildMilaRia(dayOffset, unitId, sensorId)
        }
}
