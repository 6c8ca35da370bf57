/*
 * Room data access for the tracks table: finds rows whose indexId lies in an inclusive range,
 * bulk-inserts rows with replace-on-conflict, and deletes every row.
 */
package app.track

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
abstract class TrackDao {
  @Query("SELECT * FROM tracks WHERE indexId >= :from AND indexId <= :to")
  abstract fun findInRange(from: Long, to: Long): List<TrackPointEntity>

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  abstract fun insertAll(points: List<TrackPointEntity>)

  @Query("DELETE FROM tracks")
  abstract fun deleteAll()
}
