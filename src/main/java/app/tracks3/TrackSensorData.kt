package app.tracks3

/**
 * A sensor value of a track message: the value, its formatted value for charts and its raw
 * formatted value.
 */
data class TrackSensorData(
    val sensorId: Long,
    val value: String?,
    val chartValue: String?,
    val rawValue: String?
)
