package app.tracks3

import com.jalberix.wialon.data.model.PositionData

/**
 * One stored point of a unit's track. data is null for a point without coordinates.
 */
data class TrackPoint(
    val indexId: Long,
    val unitId: Long,
    val time: Long,
    val data: PositionData?,
    val address: String?,
    val parameters: Map<String, String>?,
    val sensors: Map<Long, Pair<String, String>>?
)
