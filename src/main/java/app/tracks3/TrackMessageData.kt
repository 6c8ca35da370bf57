package app.tracks3

import com.jalberix.wialon.data.model.PositionData

/**
 * One message of a track layer: time, message type, position, parameters and sensor values.
 */
data class TrackMessageData(
    val time: Long,
    val type: String,
    val position: PositionData?,
    val parameters: Map<String, String>?,
    val sensors: List<TrackSensorData>?
)
