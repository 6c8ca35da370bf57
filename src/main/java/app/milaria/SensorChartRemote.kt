/*
 * Declares the remote fetch of sensor points for one unit, sensor and time window.
 */
package app.milaria

interface SensorChartRemote {

    fun fetchSensorValues(
        unitId: Long,
        fromTime: Long,
        toTime: Long,
        sensorId: Long,
        sid: String
    ): List<SensorPoint>
}
