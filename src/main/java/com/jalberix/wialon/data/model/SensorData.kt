package com.jalberix.wialon.data.model

data class SensorData(
    var unitId: Long,
    var sensorId: Long,
    var name: String?,
    var type: String?,
    var description: String?,
    var metrics: String?,
    var sensorFlags: Int?,
    var parameter: String?,
    var configuration: String?,
    var value: String?,
    var creationTime: Long?
) {
    companion object {
        /**
         * Placeholder for this unit and sensor id, with every other value null.
         */
        fun createEmpty(unitId: Long, sensorId: Int) =
            SensorData(unitId, sensorId.toLong(), null, null, null, null, null, null, null, null, null)
    }
}
