/*
 * Room row of the tracks table, keyed by indexId, with nullable position columns and two map
 * columns that TrackDaoImpl stores as JSON text.
 */
package app.track

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "tracks")
data class TrackPointEntity(
  @PrimaryKey val indexId: Long,
  val unitId: Long,
  val latitude: Double?,
  val longitude: Double?,
  val altitude: Double?,
  val speed: Int?,
  val course: Int?,
  val satellitesCount: Int?,
  val time: Long,
  val flag: Long?,
  val address: String?,
  val parameters: Map<String, String>?,
  val sensors: Map<Long, Pair<String, String>>?
)
