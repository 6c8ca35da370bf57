package app.gateway

import com.jalberix.wialon.domain.entities.SensorChart

interface SensorChartSource {
    /**
     * Returns a non-null chart for the given unit and time range.
     */
    fun getSensorChart(unitId: Long, timeFrom: Long, timeTo: Int): SensorChart
}
