/*
 * Reads and writes unit state rows in the SQLite table named trips through a Room database,
 * mapping each 21-column row to and from UnitStateEntity. Both read methods run a read-only block
 * with no transaction. They look up every column index by name once, then step the statement and
 * build entities, turning SQL NULL into Kotlin null column by column. Writing flows from saveAll
 * through writeUnitStates to an insert adapter inside one write transaction. The adapter binds
 * entity fields to placeholders in the order the SQL lists the columns. Three fields are stored as
 * JSON text through LongDoubleMapConverter and SensorStateListConverter, so reads and writes must
 * use the same converters.
 */
package app.unitstate

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.jalberix.wialon.local.database.converter.LongDoubleMapConverter
import com.jalberix.wialon.local.database.converter.SensorStateListConverter
import com.jalberix.wialon.local.unitstate.UnitStateEntity
import kotlin.reflect.KClass

/**
 * Implements UnitStateStore against the given RoomDatabase. Every public method blocks the calling
 * thread until its SQL finishes, because each one goes through performBlocking rather than a
 * suspend call.
 */
class UnitStateDaoImpl(
    private val __db: RoomDatabase
) : UnitStateStore() {

    /**
     * Builds the adapter once per DAO and reuses it, so the INSERT OR REPLACE text is kept with
     * the DAO instead of being rebuilt on each save. It is the adapter that saveAll writes
     * through.
     */
    private val insertOrReplaceAdapter = UnitStateInsertOrReplaceAdapter()
    /**
     * Holds an adapter whose SQL is INSERT OR ABORT. A key conflict then fails the statement
     * instead of overwriting the stored row.
     */
    private val insertOrAbortAdapter = UnitStateInsertOrAbortAdapter()

    /**
     * Returns the row whose unit_id equals the argument, or null when no row matches. The SELECT
     * binds the id as a parameter rather than joining it into the text. Example: findById(42) runs
     * the query with 42 bound to the single placeholder.
     */
    override fun findById(unitId: Long): UnitStateEntity? =
        performBlocking(
            db = __db,
            isReadOnly = true,
            inTransaction = false,
            block = { connection ->
                val query = "SELECT * FROM trips WHERE unit_id = ?"
                readUnitState(query, unitId, connection)
            }
        )

    /**
     * Returns every row of the table as entities, in the order SQLite steps them, since the query
     * has no ORDER BY. An empty table gives an empty list, not null.
     */
    override fun getAll(): List<UnitStateEntity> =
        performBlocking(
            db = __db,
            isReadOnly = true,
            inTransaction = false,
            block = { connection ->
                val query = "SELECT * FROM trips"
                readUnitStateList(query, connection)
            }
        )

    /**
     * Writes the whole list in one transaction through writeUnitStates. Under Room's transactional
     * performBlocking, an exception part way through rolls back the rows already inserted, so
     * either all of the list lands or none. An empty list starts and ends a transaction without
     * writing a row.
     */
    override fun saveAll(unitStates: List<UnitStateEntity>) {
        // Uses a write connection with inTransaction true, which the read methods do not. If the
        // flags were swapped, the inserts would each commit on their own.
        performBlocking(
            db = __db,
            isReadOnly = false,
            inTransaction = true,
            block = { connection ->
                writeUnitStates(this, unitStates, connection)
            }
        )

    }

    /**
     * Prepares the statement inside use, so it is closed even when a column lookup or a converter
     * throws. It binds the id to placeholder 1, since SQLite numbers parameters from 1, and maps
     * at most one row.
     */
    private fun readUnitState(
        query: String,
        unitId: Long,
        connection: SQLiteConnection,
    ): UnitStateEntity? = connection.prepare(query).use { statement ->
        statement.bindLong(1, unitId)
        // Resolves each column by name because the query is SELECT *, whose column order follows
        // the table definition. getColumnIndexOrThrow fails here, before any row is read, if the
        // table lacks a named column.
        val unitIdColumn = getColumnIndexOrThrow(statement, "unit_id")
        val fromTColumn = getColumnIndexOrThrow(statement, "from_t")
        val fromXColumn = getColumnIndexOrThrow(statement, "from_x")
        val fromYColumn = getColumnIndexOrThrow(statement, "from_y")
        val toTColumn = getColumnIndexOrThrow(statement, "to_t")
        val toXColumn = getColumnIndexOrThrow(statement, "to_x")
        val toYColumn = getColumnIndexOrThrow(statement, "to_y")
        val stateColumn = getColumnIndexOrThrow(statement, "state")
        val ignitionColumn = getColumnIndexOrThrow(statement, "ignition")
        val maxSpeedColumn = getColumnIndexOrThrow(statement, "max_speed")
        val currSpeedColumn = getColumnIndexOrThrow(statement, "curr_speed")
        val avgSpeedColumn = getColumnIndexOrThrow(statement, "avg_speed")
        val avgSpeedWithMetricsColumn = getColumnIndexOrThrow(statement, "avg_speed_with_metrics")
        val distanceColumn = getColumnIndexOrThrow(statement, "distance")
        val distanceWithMetricsColumn = getColumnIndexOrThrow(statement, "distance_with_metrics")
        val fuelLevelWithMetricsColumn = getColumnIndexOrThrow(statement, "fuel_level_with_metrics")
        val chargeLevelColumn = getColumnIndexOrThrow(statement, "charge_level")
        val odometerColumn = getColumnIndexOrThrow(statement, "odometer")
        val courseColumn = getColumnIndexOrThrow(statement, "course")
        val altitudeColumn = getColumnIndexOrThrow(statement, "altitude")
        val sensorStatesColumn = getColumnIndexOrThrow(statement, "sensor_states")
        // Steps only once, so if several rows share the same unit_id only the first one SQLite
        // returns is mapped and the rest are ignored.
        if (statement.step()) {
            // Each nullable column is checked with isNull before it is read, because getLong and
            // getDouble would return 0 for NULL and the entity could not tell a stored 0 from a
            // missing value. Integer columns are read as Long and narrowed with toInt, which keeps
            // only the low 32 bits. For example, a stored 4294967297 becomes 1. Ignition maps any
            // non-zero value to true, so a stored 2 reads as true. The three JSON columns pass
            // null to fromJson when NULL.
            UnitStateEntity(
                unitId = statement.getLong(unitIdColumn),
                from_t = if (statement.isNull(fromTColumn)) null else statement.getLong(fromTColumn),
                from_x = if (statement.isNull(fromXColumn)) null else statement.getDouble(fromXColumn),
                from_y = if (statement.isNull(fromYColumn)) null else statement.getDouble(fromYColumn),
                to_t = if (statement.isNull(toTColumn)) null else statement.getLong(toTColumn),
                to_x = if (statement.isNull(toXColumn)) null else statement.getDouble(toXColumn),
                to_y = if (statement.isNull(toYColumn)) null else statement.getDouble(toYColumn),
                state = if (statement.isNull(stateColumn)) null else statement.getLong(stateColumn)
                    .toInt(),
                ignition = if (statement.isNull(ignitionColumn)) null else statement.getLong(
                    ignitionColumn
                ).toInt().let { it != 0 },
                maxSpeed = if (statement.isNull(maxSpeedColumn)) null else statement.getLong(
                    maxSpeedColumn
                ).toInt(),
                currSpeed = if (statement.isNull(currSpeedColumn)) null else statement.getLong(
                    currSpeedColumn
                ).toInt(),
                avgSpeed = if (statement.isNull(avgSpeedColumn)) null else statement.getLong(
                    avgSpeedColumn
                ).toInt(),
                avgSpeedWithMetrics = if (statement.isNull(avgSpeedWithMetricsColumn)) null else statement.getText(
                    avgSpeedWithMetricsColumn
                ),
                distance = if (statement.isNull(distanceColumn)) null else statement.getLong(
                    distanceColumn
                ).toInt(),
                distanceWithMetrics = if (statement.isNull(distanceWithMetricsColumn)) null else statement.getText(
                    distanceWithMetricsColumn
                ),
                fuelLevelWithMetrics = LongDoubleMapConverter
                    .fromJson(
                        if (statement.isNull(fuelLevelWithMetricsColumn))
                            null else statement.getText(fuelLevelWithMetricsColumn)
                    ),
                chargeLevel = LongDoubleMapConverter
                    .fromJson(
                        if (statement.isNull(chargeLevelColumn))
                            null else statement.getText(chargeLevelColumn)
                    ),
                odometer = if (statement.isNull(odometerColumn)) null else statement.getLong(
                    odometerColumn
                ).toInt(),
                course = if (statement.isNull(courseColumn)) null else statement.getLong(courseColumn)
                    .toInt(),
                altitude = if (statement.isNull(altitudeColumn)) null else statement.getLong(
                    altitudeColumn
                ).toInt(),
                sensorStates = SensorStateListConverter
                    .fromJson(
                        if (statement.isNull(sensorStatesColumn))
                            null else statement.getText(sensorStatesColumn)
                    ),
            )
        } else {
            // Reached when step finds no row. This is how findById reports a missing unit.
            null
        }
    }

    /**
     * Works like readUnitState but has no parameter to bind and keeps stepping until the result
     * set is exhausted. The prepared statement is closed by use after the last row or on any
     * exception.
     */
    private fun readUnitStateList(
        query: String,
        connection: SQLiteConnection,
    ): List<UnitStateEntity> = connection.prepare(query).use { statement ->
        val unitIdColumn = getColumnIndexOrThrow(statement, "unit_id")
        // Looks up the indexes once before the loop rather than once per row. Every row then
        // reuses the same positions, which is valid because all rows of one result share the
        // column layout.
        val fromTColumn = getColumnIndexOrThrow(statement, "from_t")
        val fromXColumn = getColumnIndexOrThrow(statement, "from_x")
        val fromYColumn = getColumnIndexOrThrow(statement, "from_y")
        val toTColumn = getColumnIndexOrThrow(statement, "to_t")
        val toXColumn = getColumnIndexOrThrow(statement, "to_x")
        val toYColumn = getColumnIndexOrThrow(statement, "to_y")
        val stateColumn = getColumnIndexOrThrow(statement, "state")
        val ignitionColumn = getColumnIndexOrThrow(statement, "ignition")
        val maxSpeedColumn = getColumnIndexOrThrow(statement, "max_speed")
        val currSpeedColumn = getColumnIndexOrThrow(statement, "curr_speed")
        val avgSpeedColumn = getColumnIndexOrThrow(statement, "avg_speed")
        val avgSpeedWithMetricsColumn = getColumnIndexOrThrow(statement, "avg_speed_with_metrics")
        val distanceColumn = getColumnIndexOrThrow(statement, "distance")
        val distanceWithMetricsColumn = getColumnIndexOrThrow(statement, "distance_with_metrics")
        val fuelLevelWithMetricsColumn = getColumnIndexOrThrow(statement, "fuel_level_with_metrics")
        val chargeLevelColumn = getColumnIndexOrThrow(statement, "charge_level")
        val odometerColumn = getColumnIndexOrThrow(statement, "odometer")
        val courseColumn = getColumnIndexOrThrow(statement, "course")
        val altitudeColumn = getColumnIndexOrThrow(statement, "altitude")
        val sensorStatesColumn = getColumnIndexOrThrow(statement, "sensor_states")
        // buildList collects the entities into a read-only list. An empty result set leaves the
        // loop body unrun and returns an empty list.
        buildList {
            // step returns false once no rows remain, which ends the loop. Each true result moves
            // the statement to the next row, so the getters below read that row.
            while (statement.step()) {
                // Applies the same per-column rules as the single-row read: NULL becomes null,
                // integers are narrowed with toInt, ignition is non-zero as true, and JSON text
                // goes through the converters. A change to one mapping must be made in both read
                // methods to keep them in step.
                add(
                    UnitStateEntity(
                        unitId = statement.getLong(unitIdColumn),
                        from_t = if (statement.isNull(fromTColumn)) null else statement.getLong(
                            fromTColumn
                        ),
                        from_x = if (statement.isNull(fromXColumn)) null else statement.getDouble(
                            fromXColumn
                        ),
                        from_y = if (statement.isNull(fromYColumn)) null else statement.getDouble(
                            fromYColumn
                        ),
                        to_t = if (statement.isNull(toTColumn)) null else statement.getLong(toTColumn),
                        to_x = if (statement.isNull(toXColumn)) null else statement.getDouble(
                            toXColumn
                        ),
                        to_y = if (statement.isNull(toYColumn)) null else statement.getDouble(
                            toYColumn
                        ),
                        state = if (statement.isNull(stateColumn)) null else statement.getLong(
                            stateColumn
                        ).toInt(),
                        ignition = if (statement.isNull(ignitionColumn)) null else statement.getLong(
                            ignitionColumn
                        ).toInt().let { it != 0 },
                        maxSpeed = if (statement.isNull(maxSpeedColumn)) null else statement.getLong(
                            maxSpeedColumn
                        ).toInt(),
                        currSpeed = if (statement.isNull(currSpeedColumn)) null else statement.getLong(
                            currSpeedColumn
                        ).toInt(),
                        avgSpeed = if (statement.isNull(avgSpeedColumn)) null else statement.getLong(
                            avgSpeedColumn
                        ).toInt(),
                        avgSpeedWithMetrics = if (statement.isNull(avgSpeedWithMetricsColumn)) null else statement.getText(
                            avgSpeedWithMetricsColumn
                        ),
                        distance = if (statement.isNull(distanceColumn)) null else statement.getLong(
                            distanceColumn
                        ).toInt(),
                        distanceWithMetrics = if (statement.isNull(distanceWithMetricsColumn)) null else statement.getText(
                            distanceWithMetricsColumn
                        ),
                        fuelLevelWithMetrics = LongDoubleMapConverter
                            .fromJson(
                                if (statement.isNull(fuelLevelWithMetricsColumn))
                                    null else statement.getText(fuelLevelWithMetricsColumn)
                            ),
                        chargeLevel = LongDoubleMapConverter
                            .fromJson(
                                if (statement.isNull(chargeLevelColumn))
                                    null else statement.getText(chargeLevelColumn)
                            ),
                        odometer = if (statement.isNull(odometerColumn)) null else statement.getLong(
                            odometerColumn
                        ).toInt(),
                        course = if (statement.isNull(courseColumn)) null else statement.getLong(
                            courseColumn
                        ).toInt(),
                        altitude = if (statement.isNull(altitudeColumn)) null else statement.getLong(
                            altitudeColumn
                        ).toInt(),
                        sensorStates = SensorStateListConverter
                            .fromJson(
                                if (statement.isNull(sensorStatesColumn))
                                    null else statement.getText(sensorStatesColumn)
                            ),
                    )
                )
            }
        }
    }

    /**
     * Receives the DAO explicitly as _this so the transaction block in saveAll can reach the
     * adapter field. It writes through the connection handed in, which is the one holding the open
     * transaction.
     */
    private fun writeUnitStates(
        _this: UnitStateDaoImpl,
        unitStates: List<UnitStateEntity>,
        connection: SQLiteConnection,
    ) {
        // EntityInsertAdapter.insert binds and runs the INSERT once per entity, in list order.
        // Because the SQL is INSERT OR REPLACE, a later entity that conflicts with an earlier one
        // on a unique key replaces it. For example, two entries with unit_id 7 leave only the
        // second stored.
        _this.insertOrReplaceAdapter.insert(connection, unitStates)
    }
    /**
     * Supplies the SQL and the binding for writes that overwrite. With OR REPLACE, SQLite deletes
     * the row that violates a uniqueness constraint and inserts the new one, so a save acts as an
     * upsert of the whole row.
     */
    private class UnitStateInsertOrReplaceAdapter :
            EntityInsertAdapter<UnitStateEntity>() {
            /**
             * Lists the 21 columns explicitly in a fixed order, with one placeholder each. The
             * bind method depends on this order, so adding or moving a column means renumbering
             * every bind index after it.
             */
            protected override fun createQuery(): String =
                "INSERT OR REPLACE INTO `trips` (`unit_id`,`from_t`,`from_x`,`from_y`,`to_t`,`to_x`,`to_y`,`state`,`ignition`,`max_speed`,`curr_speed`,`avg_speed`,`avg_speed_with_metrics`,`distance`,`distance_with_metrics`,`fuel_level_with_metrics`,`charge_level`,`odometer`,`course`,`altitude`,`sensor_states`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

            /**
             * Binds each field to its 1-based placeholder in the column order of createQuery. Each
             * nullable field gets bindNull when absent, so the stored value is SQL NULL rather
             * than a default number or string.
             */
            protected override fun bind(statement: SQLiteStatement, entity: UnitStateEntity) {
                // unitId is bound without a null check because it is the one field the code treats
                // as non-nullable.
                statement.bindLong(1, entity.unitId)
                val _tmpFrom_t: Long? = entity.from_t
                if (_tmpFrom_t == null) {
                    statement.bindNull(2)
                } else {
                    statement.bindLong(2, _tmpFrom_t)
                }
                val _tmpFrom_x: Double? = entity.from_x
                if (_tmpFrom_x == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindDouble(3, _tmpFrom_x)
                }
                val _tmpFrom_y: Double? = entity.from_y
                if (_tmpFrom_y == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindDouble(4, _tmpFrom_y)
                }
                val _tmpTo_t: Long? = entity.to_t
                if (_tmpTo_t == null) {
                    statement.bindNull(5)
                } else {
                    statement.bindLong(5, _tmpTo_t)
                }
                val _tmpTo_x: Double? = entity.to_x
                if (_tmpTo_x == null) {
                    statement.bindNull(6)
                } else {
                    statement.bindDouble(6, _tmpTo_x)
                }
                val _tmpTo_y: Double? = entity.to_y
                if (_tmpTo_y == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindDouble(7, _tmpTo_y)
                }
                val _tmpState: Int? = entity.state
                if (_tmpState == null) {
                    statement.bindNull(8)
                } else {
                    statement.bindLong(8, _tmpState.toLong())
                }
                val _tmpIgnition: Boolean? = entity.ignition
                // Encodes the Boolean as 1 or 0 and keeps null as null. This mirrors the read
                // path, where any non-zero value comes back as true.
                val _tmp: Int? = if (_tmpIgnition != null) (if (_tmpIgnition) 1 else 0) else null
                if (_tmp == null) {
                    statement.bindNull(9)
                } else {
                    statement.bindLong(9, _tmp.toLong())
                }
                val _tmpMax_speed: Int? = entity.maxSpeed
                if (_tmpMax_speed == null) {
                    statement.bindNull(10)
                } else {
                    statement.bindLong(10, _tmpMax_speed.toLong())
                }
                val _tmpCurr_speed: Int? = entity.currSpeed
                if (_tmpCurr_speed == null) {
                    statement.bindNull(11)
                } else {
                    statement.bindLong(11, _tmpCurr_speed.toLong())
                }
                val _tmpAvg_speed: Int? = entity.avgSpeed
                if (_tmpAvg_speed == null) {
                    statement.bindNull(12)
                } else {
                    statement.bindLong(12, _tmpAvg_speed.toLong())
                }
                val _tmpAvg_speed_with_metrics: String? = entity.avgSpeedWithMetrics
                if (_tmpAvg_speed_with_metrics == null) {
                    statement.bindNull(13)
                } else {
                    statement.bindText(13, _tmpAvg_speed_with_metrics)
                }
                val _tmpDistance: Int? = entity.distance
                if (_tmpDistance == null) {
                    statement.bindNull(14)
                } else {
                    statement.bindLong(14, _tmpDistance.toLong())
                }
                val _tmpDistance_with_metrics: String? = entity.distanceWithMetrics
                if (_tmpDistance_with_metrics == null) {
                    statement.bindNull(15)
                } else {
                    statement.bindText(15, _tmpDistance_with_metrics)
                }
                // Serializes the map to JSON text. The column becomes NULL whenever toJson returns
                // null.
                val _tmpFuel_level_with_metrics: String? = LongDoubleMapConverter.toJson(entity.fuelLevelWithMetrics)
                if (_tmpFuel_level_with_metrics == null) {
                    statement.bindNull(16)
                } else {
                    statement.bindText(16, _tmpFuel_level_with_metrics)
                }
                val _tmpCharge_level: String? = LongDoubleMapConverter.toJson(entity.chargeLevel)
                if (_tmpCharge_level == null) {
                    statement.bindNull(17)
                } else {
                    statement.bindText(17, _tmpCharge_level)
                }
                val _tmpOdometer: Int? = entity.odometer
                if (_tmpOdometer == null) {
                    statement.bindNull(18)
                } else {
                    statement.bindLong(18, _tmpOdometer.toLong())
                }
                val _tmpCourse: Int? = entity.course
                if (_tmpCourse == null) {
                    statement.bindNull(19)
                } else {
                    statement.bindLong(19, _tmpCourse.toLong())
                }
                val _tmpAltitude: Int? = entity.altitude
                if (_tmpAltitude == null) {
                    statement.bindNull(20)
                } else {
                    statement.bindLong(20, _tmpAltitude.toLong())
                }
                // Serializes the sensor state list to JSON text, bound as NULL when toJson returns
                // null. Reads use SensorStateListConverter.fromJson on the same column.
                val _tmpSensor_states: String? = SensorStateListConverter.toJson(entity.sensorStates)
                if (_tmpSensor_states == null) {
                    statement.bindNull(21)
                } else {
                    statement.bindText(21, _tmpSensor_states)
                }
            }
        }
    /**
     * Has the same column list and binding as the replace adapter but uses OR ABORT. Inserting a
     * row whose key already exists then fails that statement and rolls back its changes instead of
     * replacing the stored row.
     */
    private class UnitStateInsertOrAbortAdapter : EntityInsertAdapter<UnitStateEntity>() {
        /**
         * Keeps exactly the same column order as the replace adapter's SQL. The bind method here
         * numbers its placeholders identically, so both adapters must change together.
         */
        protected override fun createQuery(): String =
            "INSERT OR ABORT INTO `trips` (`unit_id`,`from_t`,`from_x`,`from_y`,`to_t`,`to_x`,`to_y`,`state`,`ignition`,`max_speed`,`curr_speed`,`avg_speed`,`avg_speed_with_metrics`,`distance`,`distance_with_metrics`,`fuel_level_with_metrics`,`charge_level`,`odometer`,`course`,`altitude`,`sensor_states`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        /**
         * Binds fields with the same null handling and index numbering as the replace adapter. The
         * placeholders are 1 for unitId through 21 for the sensor states JSON.
         */
        protected override fun bind(statement: SQLiteStatement, entity: UnitStateEntity) {
            statement.bindLong(1, entity.unitId)
            val _tmpFrom_t: Long? = entity.from_t
            if (_tmpFrom_t == null) {
                statement.bindNull(2)
            } else {
                statement.bindLong(2, _tmpFrom_t)
            }
            val _tmpFrom_x: Double? = entity.from_x
            if (_tmpFrom_x == null) {
                statement.bindNull(3)
            } else {
                statement.bindDouble(3, _tmpFrom_x)
            }
            val _tmpFrom_y: Double? = entity.from_y
            if (_tmpFrom_y == null) {
                statement.bindNull(4)
            } else {
                statement.bindDouble(4, _tmpFrom_y)
            }
            val _tmpTo_t: Long? = entity.to_t
            if (_tmpTo_t == null) {
                statement.bindNull(5)
            } else {
                statement.bindLong(5, _tmpTo_t)
            }
            val _tmpTo_x: Double? = entity.to_x
            if (_tmpTo_x == null) {
                statement.bindNull(6)
            } else {
                statement.bindDouble(6, _tmpTo_x)
            }
            val _tmpTo_y: Double? = entity.to_y
            if (_tmpTo_y == null) {
                statement.bindNull(7)
            } else {
                statement.bindDouble(7, _tmpTo_y)
            }
            val _tmpState: Int? = entity.state
            if (_tmpState == null) {
                statement.bindNull(8)
            } else {
                statement.bindLong(8, _tmpState.toLong())
            }
            val _tmpIgnition: Boolean? = entity.ignition
            // Stores ignition as 1 for true, 0 for false, or NULL when unknown, the same encoding
            // as the replace adapter.
            val _tmp: Int? = if (_tmpIgnition != null) (if (_tmpIgnition) 1 else 0) else null
            if (_tmp == null) {
                statement.bindNull(9)
            } else {
                statement.bindLong(9, _tmp.toLong())
            }
            val _tmpMax_speed: Int? = entity.maxSpeed
            if (_tmpMax_speed == null) {
                statement.bindNull(10)
            } else {
                statement.bindLong(10, _tmpMax_speed.toLong())
            }
            val _tmpCurr_speed: Int? = entity.currSpeed
            if (_tmpCurr_speed == null) {
                statement.bindNull(11)
            } else {
                statement.bindLong(11, _tmpCurr_speed.toLong())
            }
            val _tmpAvg_speed: Int? = entity.avgSpeed
            if (_tmpAvg_speed == null) {
                statement.bindNull(12)
            } else {
                statement.bindLong(12, _tmpAvg_speed.toLong())
            }
            val _tmpAvg_speed_with_metrics: String? = entity.avgSpeedWithMetrics
            if (_tmpAvg_speed_with_metrics == null) {
                statement.bindNull(13)
            } else {
                statement.bindText(13, _tmpAvg_speed_with_metrics)
            }
            val _tmpDistance: Int? = entity.distance
            if (_tmpDistance == null) {
                statement.bindNull(14)
            } else {
                statement.bindLong(14, _tmpDistance.toLong())
            }
            val _tmpDistance_with_metrics: String? = entity.distanceWithMetrics
            if (_tmpDistance_with_metrics == null) {
                statement.bindNull(15)
            } else {
                statement.bindText(15, _tmpDistance_with_metrics)
            }
            val _tmpFuel_level_with_metrics: String? =
                LongDoubleMapConverter.toJson(entity.fuelLevelWithMetrics)
            if (_tmpFuel_level_with_metrics == null) {
                statement.bindNull(16)
            } else {
                statement.bindText(16, _tmpFuel_level_with_metrics)
            }
            val _tmpCharge_level: String? = LongDoubleMapConverter.toJson(entity.chargeLevel)
            if (_tmpCharge_level == null) {
                statement.bindNull(17)
            } else {
                statement.bindText(17, _tmpCharge_level)
            }
            val _tmpOdometer: Int? = entity.odometer
            if (_tmpOdometer == null) {
                statement.bindNull(18)
            } else {
                statement.bindLong(18, _tmpOdometer.toLong())
            }
            val _tmpCourse: Int? = entity.course
            if (_tmpCourse == null) {
                statement.bindNull(19)
            } else {
                statement.bindLong(19, _tmpCourse.toLong())
            }
            val _tmpAltitude: Int? = entity.altitude
            if (_tmpAltitude == null) {
                statement.bindNull(20)
            } else {
                statement.bindLong(20, _tmpAltitude.toLong())
            }
            val _tmpSensor_states: String? =
                SensorStateListConverter.toJson(entity.sensorStates)
            if (_tmpSensor_states == null) {
                statement.bindNull(21)
            } else {
                statement.bindText(21, _tmpSensor_states)
            }
        }
    }
    /**
     * Holds the class-level list of converter classes, reached without a DAO instance.
     */
    companion object {
        /**
         * Returns an empty list on every call. The JSON converters in this class are called
         * directly as objects at each read and bind.
         */
        fun getRequiredConverters(): List<KClass<*>> {
            return emptyList()
        }
    }
}
