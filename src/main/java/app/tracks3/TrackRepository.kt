package app.tracks3

/**
 * Local store of track points, keyed by their index.
 */
interface TrackRepository {
    fun findTrackPoints(from: Long, to: Long): List<TrackPoint>

    fun clearTrackPoints()

    fun saveTrackPoints(trackPoints: List<TrackPoint>)
}
