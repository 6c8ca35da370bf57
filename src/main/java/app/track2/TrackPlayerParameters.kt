/*
 * Holds what the track player works from: the unit, its track summary, speed colour mappings,
 * server time and a start and end in milliseconds, with the track's span aligned to whole minutes
 * of the server time zone around its first and last positions. Track points come in portions
 * through mergeTrackPoints, which keeps a single ordered list that only this class can replace.
 */
package app.track2

import app.model.UnitModel
import app.tracks.TrackPoint
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.domain.entities.tracks.TracksInfo
import java.util.Calendar

data class TrackPlayerParameters(val unitId: Long,
                                        val unitModel: UnitModel,
                                        val tracksInfo: TracksInfo,
                                        val trackSpeedColorMappings: List<TrackSpeedColorMapping>,
                                        val serverTime: ServerTime,
                                        val startTimeInMs: Long,
                                        val endTimeInMs: Long,
                                        private val trackEventMarkers: List<TrackEventMarker>) {
    val alignedFromInMs: Long
    val alignedToInMs: Long

    var maxGapSec = 1800

    var unitEvents: List<UnitEvent> = emptyList()

    var trackPoints: List<TrackPoint> = emptyList()
        private set

    init {
        // The position time is multiplied by 1000, so it is in seconds. The start is floored to
        // its minute in the server time zone, e.g. 12:34:56 becomes 12:34:00. Without a first
        // position, startTimeInMs is used.
        alignedFromInMs = tracksInfo.firstPosition?.timeMs?.let {
            Calendar.getInstance(serverTime.timeZone).apply {
                timeInMillis = it * 1000
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }.timeInMillis
        } ?: startTimeInMs

        alignedToInMs = tracksInfo.lastPosition?.timeMs?.let {
            Calendar.getInstance(serverTime.timeZone).apply {
                timeInMillis = it * 1000
                // Adding a minute before clearing seconds rounds up to the next minute: 12:34:56
                // gives 12:35:00, and an exact 12:34:00 also gives 12:35:00. Without a last
                // position, endTimeInMs is used.
                add(Calendar.MINUTE, 1)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }.timeInMillis
        } ?: endTimeInMs
    }

    fun mergeTrackPoints(trackPointPortion: List<TrackPoint>) {
        // A portion read twice adds nothing, because distinct drops points equal to ones already
        // held; sortedBy keeps the list in indexId order whatever order the portions arrive in.
        trackPoints = (trackPoints + trackPointPortion).distinct().sortedBy { it.indexId }
    }
}
