/*
 * Implements TrackDao on a RoomDatabase with explicit SQL for each query. Writes run through
 * performBlocking inside a write transaction, and reads run read-only outside one. An
 * EntityInsertAdapter is built once in init and holds the INSERT OR REPLACE statement and its
 * column binding, which insertAll reuses for each point. findInRange maps each result row back
 * into a TrackPointEntity. The parameters and sensors maps are stored as JSON text in both
 * directions through StringMapConverter and LongStringPairMapConverter.
 */
package app.track

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import com.jalberix.wialon.local.database.converter.LongStringPairMapConverter
import com.jalberix.wialon.local.database.converter.StringMapConverter
import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName", "RemoveRedundantQualifierName")
public class TrackDaoImpl(
  __db: RoomDatabase,
) : TrackDao() {
  private val __db: RoomDatabase

  /**
   * Created once in init and shared by every insertAll call; it pairs the insert SQL with bind.
   */
  private val __insertAdapterOfTrackPointEntity: EntityInsertAdapter<TrackPointEntity>

  init {
    this.__db = __db
    this.__insertAdapterOfTrackPointEntity = object : EntityInsertAdapter<TrackPointEntity>() {
      // REPLACE makes a point whose indexId already exists overwrite that row instead of failing.
      // The thirteen placeholders follow this column order, and bind must match it by position.
      override fun createQuery(): String = "INSERT OR REPLACE INTO `tracks` (`indexId`,`unitId`,`latitude`,`longitude`,`altitude`,`speed`,`course`,`satellitesCount`,`time`,`flag`,`address`,`parameters`,`sensors`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Positions 1 to 13 match the column list in createQuery. Each absent nullable field binds
      // SQL NULL, so a stored null reads back as null in findInRange.
      override fun bind(statement: SQLiteStatement, entity: TrackPointEntity) {
        statement.bindLong(1, entity.indexId)
        statement.bindLong(2, entity.unitId)
        if (entity.latitude == null) {
          statement.bindNull(3)
        } else {
          statement.bindDouble(3, entity.latitude)
        }
        if (entity.longitude == null) {
          statement.bindNull(4)
        } else {
          statement.bindDouble(4, entity.longitude)
        }
        if (entity.altitude == null) {
          statement.bindNull(5)
        } else {
          statement.bindDouble(5, entity.altitude)
        }
        if (entity.speed == null) {
          statement.bindNull(6)
        } else {
          // Int fields are widened to Long for binding, and findInRange narrows them back with
          // toInt, so a speed of 65 is stored as 65 and returned as 65.
          statement.bindLong(6, entity.speed.toLong())
        }
        if (entity.course == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, entity.course.toLong())
        }
        if (entity.satellitesCount == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, entity.satellitesCount.toLong())
        }
        statement.bindLong(9, entity.time)
        if (entity.flag == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, entity.flag)
        }
        if (entity.address == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, entity.address)
        }
        // The map is serialized to JSON text, and a null result from the converter is stored as
        // SQL NULL.
        val _tmpParameters: String? = StringMapConverter.toJson(entity.parameters)
        if (_tmpParameters == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpParameters)
        }
        val _tmpSensors: String? = LongStringPairMapConverter.toJson(entity.sensors)
        if (_tmpSensors == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpSensors)
        }
      }
    }
  }

  /**
   * Runs inside one write transaction, in which the adapter binds and executes its statement once
   * per point.
   */
  public override fun insertAll(points: List<TrackPointEntity>): Unit {
    performBlocking(__db, false, true) { _connection ->
      __insertAdapterOfTrackPointEntity.insert(_connection, points)
    }
  }

  public override fun deleteAll(): Unit {
    // Removes every row in a write transaction; a single step is enough because DELETE returns no
    // rows.
    return performBlocking(__db, false, true) { _connection ->
      val _sql: String = "DELETE FROM tracks"
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns rows whose indexId lies in the inclusive range from..to, read-only and outside a
   * transaction. For example, from 10 and to 12 match ids 10, 11 and 12, and if from exceeds to,
   * the list is empty.
   */
  public override fun findInRange(from: Long, to: Long): List<TrackPointEntity> =
      performBlocking(__db, true, false) { _connection ->
        val _sql: String = "SELECT * FROM tracks WHERE indexId >= ? AND indexId <= ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
          var _argIndex: Int = 1
          _stmt.bindLong(_argIndex, from)
          _argIndex = 2
          _stmt.bindLong(_argIndex, to)
          // Column positions are resolved by name once, before the loop, and reused for every row;
          // a missing column throws here.
          val _columnIndexOfIndexId: Int = getColumnIndexOrThrow(_stmt, "indexId")
          val _columnIndexOfUnitId: Int = getColumnIndexOrThrow(_stmt, "unitId")
          val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
          val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
          val _columnIndexOfAltitude: Int = getColumnIndexOrThrow(_stmt, "altitude")
          val _columnIndexOfSpeed: Int = getColumnIndexOrThrow(_stmt, "speed")
          val _columnIndexOfCourse: Int = getColumnIndexOrThrow(_stmt, "course")
          val _columnIndexOfSatellitesCount: Int = getColumnIndexOrThrow(_stmt, "satellitesCount")
          val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
          val _columnIndexOfFlag: Int = getColumnIndexOrThrow(_stmt, "flag")
          val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
          val _columnIndexOfParameters: Int = getColumnIndexOrThrow(_stmt, "parameters")
          val _columnIndexOfSensors: Int = getColumnIndexOrThrow(_stmt, "sensors")
          val _result: MutableList<TrackPointEntity> = mutableListOf<TrackPointEntity>()
          // step returns true for each next row and false once the result is exhausted, which ends
          // the loop.
          while (_stmt.step()) {
            val _item: TrackPointEntity
            val _tmpIndexId: Long
            _tmpIndexId = _stmt.getLong(_columnIndexOfIndexId)
            val _tmpUnitId: Long
            _tmpUnitId = _stmt.getLong(_columnIndexOfUnitId)
            // Each nullable column is checked with isNull first, because the typed getters cannot
            // return null.
            val _tmpLatitude: Double?
            if (_stmt.isNull(_columnIndexOfLatitude)) {
              _tmpLatitude = null
            } else {
              _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
            }
            val _tmpLongitude: Double?
            if (_stmt.isNull(_columnIndexOfLongitude)) {
              _tmpLongitude = null
            } else {
              _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
            }
            val _tmpAltitude: Double?
            if (_stmt.isNull(_columnIndexOfAltitude)) {
              _tmpAltitude = null
            } else {
              _tmpAltitude = _stmt.getDouble(_columnIndexOfAltitude)
            }
            val _tmpSpeed: Int?
            if (_stmt.isNull(_columnIndexOfSpeed)) {
              _tmpSpeed = null
            } else {
              _tmpSpeed = _stmt.getLong(_columnIndexOfSpeed).toInt()
            }
            val _tmpCourse: Int?
            if (_stmt.isNull(_columnIndexOfCourse)) {
              _tmpCourse = null
            } else {
              _tmpCourse = _stmt.getLong(_columnIndexOfCourse).toInt()
            }
            val _tmpSatellitesCount: Int?
            if (_stmt.isNull(_columnIndexOfSatellitesCount)) {
              _tmpSatellitesCount = null
            } else {
              _tmpSatellitesCount = _stmt.getLong(_columnIndexOfSatellitesCount).toInt()
            }
            val _tmpTime: Long
            _tmpTime = _stmt.getLong(_columnIndexOfTime)
            val _tmpFlag: Long?
            if (_stmt.isNull(_columnIndexOfFlag)) {
              _tmpFlag = null
            } else {
              _tmpFlag = _stmt.getLong(_columnIndexOfFlag)
            }
            val _tmpAddress: String?
            if (_stmt.isNull(_columnIndexOfAddress)) {
              _tmpAddress = null
            } else {
              _tmpAddress = _stmt.getText(_columnIndexOfAddress)
            }
            val _tmpParameters: String?
            if (_stmt.isNull(_columnIndexOfParameters)) {
              _tmpParameters = null
            } else {
              _tmpParameters = _stmt.getText(_columnIndexOfParameters)
            }
            // The converter turns the JSON text, or null, back into the map.
            val _tmpParameters_1: Map<String, String>? = StringMapConverter.fromJson(_tmpParameters)
            val _tmpSensors: String?
            if (_stmt.isNull(_columnIndexOfSensors)) {
              _tmpSensors = null
            } else {
              _tmpSensors = _stmt.getText(_columnIndexOfSensors)
            }
            val _tmpSensors_1: Map<Long, Pair<String, String>>? = LongStringPairMapConverter.fromJson(_tmpSensors)
            // Arguments follow the entity constructor order, which matches the table's column
            // order.
            _item =
                TrackPointEntity(_tmpIndexId,_tmpUnitId,_tmpLatitude,_tmpLongitude,_tmpAltitude,_tmpSpeed,_tmpCourse,_tmpSatellitesCount,_tmpTime,_tmpFlag,_tmpAddress,_tmpParameters_1,_tmpSensors_1)
            _result.add(_item)
          }
          _result
        } finally {
          // Closed in finally so that an error while mapping still releases the statement.
          _stmt.close()
        }
      }

  public companion object {
    /**
     * Lists no converter classes; the two JSON converters are called directly by name in bind and
     * findInRange.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
