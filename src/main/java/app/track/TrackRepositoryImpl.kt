/*
 * Implements TrackRepository on top of TrackDao. It converts TrackPoint objects to and from
 * TrackPointEntity rows with the mapper extensions and passes each call straight through.
 */
package app.track

import app.tracks3.TrackPoint
import app.tracks3.TrackRepository

class TrackRepositoryImpl(
  private val trackDao: TrackDao
) : TrackRepository {
  override fun findTrackPoints(from: Long, to: Long): List<TrackPoint> {
    return trackDao.findInRange(from, to).toTrackPoints()
  }

  override fun clearTrackPoints() {
    return trackDao.deleteAll()
  }

  override fun saveTrackPoints(trackPoints: List<TrackPoint>) {
    trackDao.insertAll(trackPoints.toEntities())
  }
}
