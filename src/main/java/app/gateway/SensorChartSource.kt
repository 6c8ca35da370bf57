package app.gateway

import com.jalberix.wialon.domain.entities.SensorChart

interface SensorChartSource {
    /**
     * Returns a non-null chart for the given unit, sensor and day.
     */
    fun getSensorChart(unitId: Long, sensorId: Long, dayOffset: Int): SensorChart
}
