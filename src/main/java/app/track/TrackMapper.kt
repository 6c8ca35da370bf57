/*
 * Converts between stored TrackPointEntity rows and TrackPoint domain objects, for single items
 * and collections. Position fields are grouped into PositionData on reading and flattened back
 * into columns on writing.
 */
package app.track

import app.tracks3.TrackPoint
import com.jalberix.wialon.data.model.PositionData

fun Collection<TrackPointEntity>.toTrackPoints(): List<TrackPoint> {
  return map { it.toTrackPoint() }
}

/**
 * When both coordinates are present, altitude, speed, course and satellitesCount must also be
 * non-null, or the non-null assertions throw.
 */
fun TrackPointEntity.toTrackPoint(): TrackPoint {
  // Position data is only built when both coordinates are stored
  val positionData =
      if (latitude != null && longitude != null) PositionData(
        latitude,
        longitude,
        altitude!!,
        speed!!,
        course!!,
        satellitesCount!!,
        time,
        flag
      ) else null

  return TrackPoint(
    indexId,
    unitId,
    time,
    positionData,
    address,
    parameters,
    sensors,
  )
}

fun TrackPoint.toEntity(): TrackPointEntity {
  return TrackPointEntity(
    indexId,
    unitId,
    data?.latitude,
    data?.longitude,
    data?.altitude,
    data?.speed,
    data?.course,
    data?.satellitesCount,
    time,
    data?.flag,
    address,
    parameters,
    sensors
  )
}

fun Collection<TrackPoint>.toEntities(): List<TrackPointEntity> {
  return map { it.toEntity() }
}
