/*
 * Implements UnitLocalStore on a Room database with hand-written SQL over the units, positions,
 * monitoring, groups, sensors, profileFields, parameters, commands and trips tables. Every
 * override runs through performBlocking. Read methods pass isReadOnly true and inTransaction
 * false. Write methods pass isReadOnly false and inTransaction true. The replace, update and
 * applyChanges overrides only wrap the inherited logic in that write transaction. Reads prepare a
 * statement, resolve column indexes by name, then step through rows, turning SQL NULLs into Kotlin
 * nulls and decoding JSON text through the converter objects. Inserts go through private adapter
 * classes that pair an INSERT statement with a bind routine, created once per DAO and reused on
 * every call.
 */
package app.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.RoomSQLiteQuery
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import androidx.sqlite.db.SupportSQLiteQuery
import kotlin.reflect.KClass

import com.jalberix.wialon.data.model.item.UnitPropertyData
import com.jalberix.wialon.local.command.CommandEntity
import com.jalberix.wialon.local.composite.FullUnitWithGroup
import com.jalberix.wialon.local.composite.UnitWithPosition
import com.jalberix.wialon.local.database.converter.LongListConverter
import com.jalberix.wialon.local.database.converter.UnitPropertyDataConverter
import com.jalberix.wialon.local.item.GroupEntity
import com.jalberix.wialon.local.item.PositionEntity
import com.jalberix.wialon.local.item.UnitEntity
import com.jalberix.wialon.local.parameters.ParameterEntity
import com.jalberix.wialon.local.sensor.ProfileFieldEntity
import com.jalberix.wialon.local.sensor.SensorEntity


/**
 * Receives the RoomDatabase that every call runs against. Apart from that handle and the adapter
 * objects below, the class keeps no state between calls. Each method works only through the
 * connection that performBlocking passes to its lambda, and that connection is never stored.
 */
internal class LocalDataDao(
    __db: RoomDatabase,
) : UnitLocalStore() {

    /**
     * The constructor parameter kept under a plain name. It is passed first to every
     * performBlocking call, so the library chooses a reader or writer connection of this database
     * for the duration of one lambda.
     */
    private val database: RoomDatabase = __db

    /**
     * Lists units that have a monitoring row with no group and the requested hosting flag, each
     * paired with its position when one exists, sorted by unit name. DISTINCT removes joined rows
     * whose output columns are identical. A unit reached through two such monitoring rows with the
     * same position data therefore appears only once.
     */
    override fun fetchUnitsWithPositions(isHosting: Boolean): List<UnitWithPosition> {
        // isReadOnly is true and inTransaction is false, so the query runs on a reader connection
        // without a transaction. The value of the lambda's last expression becomes the method's
        // return value.
        return performBlocking(
            database,
            true,
            false,
        ) { conn ->
            val stmt = conn.prepare("SELECT DISTINCT units.id, units.*, positions.* FROM units JOIN monitoring ON units.id = monitoring.unit_id  LEFT OUTER JOIN positions ON positions.unitId = units.id  WHERE monitoring.group_id IS NULL AND monitoring.is_hosting = ? ORDER BY units.name")
            // Filled one entry per joined row. A query with no matching rows returns this empty
            // list, never null.
            var result: MutableList<UnitWithPosition> = ArrayList()
            try {
                // The flag is stored as an integer, so it is bound as a number. isHosting true
                // binds 1 and false binds 0, and only monitoring rows holding that exact number
                // match.
                stmt.bindLong(1, (if (isHosting) 1 else 0).toLong())
                // Indexes are resolved once by column name before the loop. getColumnIndexOrThrow
                // throws if the result set lacks a column, so a schema change surfaces as an error
                // instead of silently shifting reads to the wrong slot.
                val unitIdIdx: Int = getColumnIndexOrThrow(stmt, "id")
                val unitIdx: Int = getColumnIndexOrThrow(stmt, "uid")
                val unitIdx_1: Int = getColumnIndexOrThrow(stmt, "name")
                val unitIdx_2: Int = getColumnIndexOrThrow(stmt, "hardware")
                val unitIdx_3: Int = getColumnIndexOrThrow(stmt, "firstPhoneNumber")
                val unitIdx_4: Int = getColumnIndexOrThrow(stmt, "secondPhoneNumber")
                val unitIdx_5: Int = getColumnIndexOrThrow(stmt, "iconUrl")
                val unitIdx_6: Int = getColumnIndexOrThrow(stmt, "changeIconCounter")
                val unitIdx_7: Int = getColumnIndexOrThrow(stmt, "userAccessLevel")
                val unitIdx_8: Int = getColumnIndexOrThrow(stmt, "measureSystem")
                val unitIdx_9: Int = getColumnIndexOrThrow(stmt, "property")
                val unitIdx_10: Int = getColumnIndexOrThrow(stmt, "mileageCounter")
                val unitIdx_11: Int = getColumnIndexOrThrow(stmt, "engineHoursCounter")
                val unitIdx_12: Int = getColumnIndexOrThrow(stmt, "unitConnectionStatus")
                val unitIdx_13: Int = getColumnIndexOrThrow(stmt, "gprsCounter")
                // From this index on, the lookups target the positions columns brought in by the
                // LEFT OUTER JOIN. unitId is the positions key column and is distinct from
                // units.id, which is read through unitIdIdx.
                val unitIdx_14: Int = getColumnIndexOrThrow(stmt, "unitId")
                val unitIdx_15: Int = getColumnIndexOrThrow(stmt, "latitude")
                val unitIdx_16: Int = getColumnIndexOrThrow(stmt, "longitude")
                val unitIdx_17: Int = getColumnIndexOrThrow(stmt, "altitude")
                val unitIdx_18: Int = getColumnIndexOrThrow(stmt, "speed")
                val unitIdx_19: Int = getColumnIndexOrThrow(stmt, "course")
                val unitIdx_20: Int = getColumnIndexOrThrow(stmt, "satellitesCount")
                val unitIdx_21: Int = getColumnIndexOrThrow(stmt, "time")
                val unitIdx_22: Int = getColumnIndexOrThrow(stmt, "flag")
                // step moves to the next joined row and returns false after the last one, which
                // ends the loop. An empty result skips the body entirely.
                while (stmt.step()) {
                    val tmpId: Long = stmt.getLong(unitIdIdx)
                    // Each nullable unit field follows the same pattern: isNull is checked first,
                    // so a NULL column becomes a Kotlin null instead of an empty string or zero.
                    val tmpUid: String? = if (stmt.isNull(unitIdx)) null else stmt.getText(unitIdx)
                    val tmpName: String? = if (stmt.isNull(unitIdx_1)) null else stmt.getText(unitIdx_1)
                    val tmpHardware: Long? = if (stmt.isNull(unitIdx_2)) null else stmt.getLong(unitIdx_2)
                    val tmpFirstPhoneNumber: String? = if (stmt.isNull(unitIdx_3)) null else stmt.getText(unitIdx_3)
                    val tmpSecondPhoneNumber: String? = if (stmt.isNull(unitIdx_4)) null else stmt.getText(unitIdx_4)
                    val tmpIconUrl: String? = if (stmt.isNull(unitIdx_5)) null else stmt.getText(unitIdx_5)
                    // Integer columns are read as Long and narrowed with toInt for fields typed
                    // Int. A NULL column stays null and never reaches toInt.
                    val tmpChangeIconCounter: Int? = if (stmt.isNull(unitIdx_6)) null else stmt.getLong(unitIdx_6).toInt()
                    val tmpUserAccessLevel: Long? = if (stmt.isNull(unitIdx_7)) null else stmt.getLong(unitIdx_7)
                    val tmpMeasureSystem: Int? = if (stmt.isNull(unitIdx_8)) null else stmt.getLong(unitIdx_8).toInt()
                    val _tmpProperty: String? = if (stmt.isNull(unitIdx_9)) null else stmt.getText(unitIdx_9)
                    // The property column holds JSON text. It is decoded with
                    // UnitPropertyDataConverter.fromJson only when the text is present, so a NULL
                    // column yields a null property without calling the converter at all.
                    val tmpProperty: UnitPropertyData? = if (_tmpProperty == null) null else UnitPropertyDataConverter.fromJson(_tmpProperty)
                    val tmpMileageCounter: Long? = if (stmt.isNull(unitIdx_10)) null else stmt.getLong(unitIdx_10)
                    val tmpEngineHoursCounter: Long? = if (stmt.isNull(unitIdx_11)) null else stmt.getLong(unitIdx_11)
                    val tmpUnitConnectionStatus: Int? = if (stmt.isNull(unitIdx_12)) null else stmt.getLong(unitIdx_12).toInt()
                    val tmpGprsCounter: Long? = if (stmt.isNull(unitIdx_13)) null else stmt.getLong(unitIdx_13)
                    // The unit part is built for every row, because each row of this query starts
                    // from the units table through inner joins.
                    val _tmp_q_unitEntity: UnitEntity = UnitEntity(tmpId, tmpUid, tmpName, tmpHardware, tmpFirstPhoneNumber, tmpSecondPhoneNumber, tmpIconUrl, tmpChangeIconCounter, tmpUserAccessLevel, tmpMeasureSystem, tmpProperty, tmpMileageCounter, tmpEngineHoursCounter, tmpUnitConnectionStatus, tmpGprsCounter)
                    // A position is attached unless all nine positions columns are NULL. That is
                    // exactly what the outer join produces for a unit with no positions row, and
                    // that case gives null.
                    val tmp_q_positionEntity: PositionEntity?
                    if (!(stmt.isNull(unitIdx_14) && stmt.isNull(unitIdx_15) && stmt.isNull(unitIdx_16) && stmt.isNull(unitIdx_17) && stmt.isNull(unitIdx_18) && stmt.isNull(unitIdx_19) && stmt.isNull(unitIdx_20) && stmt.isNull(unitIdx_21) && stmt.isNull(unitIdx_22))) {
                        val tmpUnitId: Long = stmt.getLong(unitIdx_14)
                        val tmpLatitude: Double = stmt.getDouble(unitIdx_15)
                        val tmpLongitude: Double = stmt.getDouble(unitIdx_16)
                        val tmpAltitude: Double = stmt.getDouble(unitIdx_17)
                        // speed, course and satellitesCount are stored as integers and narrowed to
                        // Int. Inside a present position, flag is the only field allowed to stay
                        // null.
                        val tmpSpeed: Int = stmt.getLong(unitIdx_18).toInt()
                        val tmpCourse: Int = stmt.getLong(unitIdx_19).toInt()
                        val tmpSatellitesCount: Int = stmt.getLong(unitIdx_20).toInt()
                        val tmpTime: Long = stmt.getLong(unitIdx_21)
                        val tmpFlag: Long? = if (stmt.isNull(unitIdx_22)) null else stmt.getLong(unitIdx_22)
                        tmp_q_positionEntity = PositionEntity(tmpUnitId, tmpLatitude, tmpLongitude, tmpAltitude, tmpSpeed, tmpCourse, tmpSatellitesCount, tmpTime, tmpFlag)
                    } else {
                        tmp_q_positionEntity = null
                    }
                    result.add(UnitWithPosition(_tmp_q_unitEntity, tmp_q_positionEntity))
                }
                // The list is the last expression inside try, so it is the lambda's value and is
                // what performBlocking hands back to the caller.
                result
            } finally {
                // Closing in finally releases the prepared statement even when a column lookup or
                // a JSON decode throws part-way through the rows.
                stmt.close()
            }
        }
    }

    /**
     * Uses the same row mapping as fetchUnitsWithPositions, but the query also requires
     * monitoring.is_unit_update = 0 and has no DISTINCT. A unit joined by two qualifying
     * monitoring rows therefore yields two list entries, one per row.
     */
    override fun fetchUnitsWithPositionsFiltered(isHosting: Boolean): List<UnitWithPosition> {
        return performBlocking(
            database,
            true,
            false,
        ) { conn ->
            val stmt = conn.prepare("SELECT units.*, positions.* FROM units JOIN monitoring ON units.id = monitoring.unit_id  LEFT OUTER JOIN positions ON positions.unitId = units.id  WHERE monitoring.group_id IS NULL AND monitoring.is_hosting = ? AND monitoring.is_unit_update = 0 ORDER BY units.name")
            var result: MutableList<UnitWithPosition> = ArrayList()
            try {
                // Only the hosting flag is a parameter, bound as 1 or 0. The is_unit_update
                // condition is fixed at 0 inside the SQL text.
                stmt.bindLong(1, (if (isHosting) 1 else 0).toLong())
                val unitIdIdx: Int = getColumnIndexOrThrow(stmt, "id")
                val unitIdx: Int = getColumnIndexOrThrow(stmt, "uid")
                val unitIdx_1: Int = getColumnIndexOrThrow(stmt, "name")
                val unitIdx_2: Int = getColumnIndexOrThrow(stmt, "hardware")
                val unitIdx_3: Int = getColumnIndexOrThrow(stmt, "firstPhoneNumber")
                val unitIdx_4: Int = getColumnIndexOrThrow(stmt, "secondPhoneNumber")
                val unitIdx_5: Int = getColumnIndexOrThrow(stmt, "iconUrl")
                val unitIdx_6: Int = getColumnIndexOrThrow(stmt, "changeIconCounter")
                val unitIdx_7: Int = getColumnIndexOrThrow(stmt, "userAccessLevel")
                val unitIdx_8: Int = getColumnIndexOrThrow(stmt, "measureSystem")
                val unitIdx_9: Int = getColumnIndexOrThrow(stmt, "property")
                val unitIdx_10: Int = getColumnIndexOrThrow(stmt, "mileageCounter")
                val unitIdx_11: Int = getColumnIndexOrThrow(stmt, "engineHoursCounter")
                val unitIdx_12: Int = getColumnIndexOrThrow(stmt, "unitConnectionStatus")
                val unitIdx_13: Int = getColumnIndexOrThrow(stmt, "gprsCounter")
                // The positions columns follow the unit columns here as well. The nine-column
                // all-NULL test further down decides whether each row gets a PositionEntity.
                val unitIdx_14: Int = getColumnIndexOrThrow(stmt, "unitId")
                val unitIdx_15: Int = getColumnIndexOrThrow(stmt, "latitude")
                val unitIdx_16: Int = getColumnIndexOrThrow(stmt, "longitude")
                val unitIdx_17: Int = getColumnIndexOrThrow(stmt, "altitude")
                val unitIdx_18: Int = getColumnIndexOrThrow(stmt, "speed")
                val unitIdx_19: Int = getColumnIndexOrThrow(stmt, "course")
                val unitIdx_20: Int = getColumnIndexOrThrow(stmt, "satellitesCount")
                val unitIdx_21: Int = getColumnIndexOrThrow(stmt, "time")
                val unitIdx_22: Int = getColumnIndexOrThrow(stmt, "flag")
                while (stmt.step()) {
                    val tmpId: Long = stmt.getLong(unitIdIdx)
                    val tmpUid: String? = if (stmt.isNull(unitIdx)) null else stmt.getText(unitIdx)
                    val tmpName: String? = if (stmt.isNull(unitIdx_1)) null else stmt.getText(unitIdx_1)
                    val tmpHardware: Long? = if (stmt.isNull(unitIdx_2)) null else stmt.getLong(unitIdx_2)
                    val tmpFirstPhoneNumber: String? = if (stmt.isNull(unitIdx_3)) null else stmt.getText(unitIdx_3)
                    val tmpSecondPhoneNumber: String? = if (stmt.isNull(unitIdx_4)) null else stmt.getText(unitIdx_4)
                    val tmpIconUrl: String? = if (stmt.isNull(unitIdx_5)) null else stmt.getText(unitIdx_5)
                    val tmpChangeIconCounter: Int? = if (stmt.isNull(unitIdx_6)) null else stmt.getLong(unitIdx_6).toInt()
                    val tmpUserAccessLevel: Long? = if (stmt.isNull(unitIdx_7)) null else stmt.getLong(unitIdx_7)
                    val tmpMeasureSystem: Int? = if (stmt.isNull(unitIdx_8)) null else stmt.getLong(unitIdx_8).toInt()
                    val _tmpProperty: String? = if (stmt.isNull(unitIdx_9)) null else stmt.getText(unitIdx_9)
                    // The decode is skipped when the property text is NULL, so a unit stored
                    // without a property reads back with property null.
                    val tmpProperty: UnitPropertyData? = if (_tmpProperty == null) null else UnitPropertyDataConverter.fromJson(_tmpProperty)
                    val tmpMileageCounter: Long? = if (stmt.isNull(unitIdx_10)) null else stmt.getLong(unitIdx_10)
                    val tmpEngineHoursCounter: Long? = if (stmt.isNull(unitIdx_11)) null else stmt.getLong(unitIdx_11)
                    val tmpUnitConnectionStatus: Int? = if (stmt.isNull(unitIdx_12)) null else stmt.getLong(unitIdx_12).toInt()
                    val tmpGprsCounter: Long? = if (stmt.isNull(unitIdx_13)) null else stmt.getLong(unitIdx_13)
                    val _tmp_q_unitEntity: UnitEntity = UnitEntity(tmpId, tmpUid, tmpName, tmpHardware, tmpFirstPhoneNumber, tmpSecondPhoneNumber, tmpIconUrl, tmpChangeIconCounter, tmpUserAccessLevel, tmpMeasureSystem, tmpProperty, tmpMileageCounter, tmpEngineHoursCounter, tmpUnitConnectionStatus, tmpGprsCounter)
                    // Null when the outer join found no positions row for this unit. Otherwise it
                    // is built from the positions columns of the same row.
                    val tmp_q_positionEntity: PositionEntity?
                    if (!(stmt.isNull(unitIdx_14) && stmt.isNull(unitIdx_15) && stmt.isNull(unitIdx_16) && stmt.isNull(unitIdx_17) && stmt.isNull(unitIdx_18) && stmt.isNull(unitIdx_19) && stmt.isNull(unitIdx_20) && stmt.isNull(unitIdx_21) && stmt.isNull(unitIdx_22))) {
                        val tmpUnitId: Long = stmt.getLong(unitIdx_14)
                        val tmpLatitude: Double = stmt.getDouble(unitIdx_15)
                        val tmpLongitude: Double = stmt.getDouble(unitIdx_16)
                        val tmpAltitude: Double = stmt.getDouble(unitIdx_17)
                        val tmpSpeed: Int = stmt.getLong(unitIdx_18).toInt()
                        val tmpCourse: Int = stmt.getLong(unitIdx_19).toInt()
                        val tmpSatellitesCount: Int = stmt.getLong(unitIdx_20).toInt()
                        val tmpTime: Long = stmt.getLong(unitIdx_21)
                        val tmpFlag: Long? = if (stmt.isNull(unitIdx_22)) null else stmt.getLong(unitIdx_22)
                        tmp_q_positionEntity = PositionEntity(tmpUnitId, tmpLatitude, tmpLongitude, tmpAltitude, tmpSpeed, tmpCourse, tmpSatellitesCount, tmpTime, tmpFlag)
                    } else {
                        tmp_q_positionEntity = null
                    }
                    result.add(UnitWithPosition(_tmp_q_unitEntity, tmp_q_positionEntity))
                }
                result
            } finally {
                stmt.close()
            }
        }
    }

    /**
     * Shared by every insertUnits call. Its SQL is INSERT OR REPLACE, so a unit whose id already
     * exists overwrites the old row instead of failing.
     */
    private val __unitInsertAdapter: UnitInsertAdapter = UnitInsertAdapter()

    /**
     * Shared by every insertGroups call. A group whose g_id already exists replaces the stored
     * row, including its JSON list of unit ids.
     */
    private val __groupInsertAdapter: GroupInsertAdapter = GroupInsertAdapter()

    /**
     * Used by both insertPositions and updatePositions, which therefore run the identical INSERT
     * OR REPLACE statement and cannot differ in behaviour.
     */
    private val __positionInsertAdapter: PositionInsertAdapter = PositionInsertAdapter()

    /**
     * Used by insertCommands. Its statement is INSERT OR ABORT, the only adapter here that fails
     * on a conflict instead of replacing the existing row.
     */
    private val __commandInsertAdapter: CommandInsertAdapter = CommandInsertAdapter()

    /**
     * Used by insertProfileFields. An entity id of 0 is bound through nullif and stored as NULL;
     * any other id replaces the row that already holds it.
     */
    private val __profileFieldInsertAdapter: ProfileFieldInsertAdapter = ProfileFieldInsertAdapter()

    /**
     * Used by insertParameters, with the same nullif handling of id 0 and OR REPLACE for nonzero
     * ids.
     */
    private val __parameterInsertAdapter: ParameterInsertAdapter = ParameterInsertAdapter()

    /**
     * Used by insertSensors. Sensors rows are written with OR REPLACE, and an id of 0 is sent as
     * NULL.
     */
    private val __sensorInsertAdapter: SensorInsertAdapter = SensorInsertAdapter()

    /**
     * Pairs a DELETE with a bind that reads only the entity's id, so two UnitEntity values with
     * the same id delete the same row.
     */
    private val __unitDeleteAdapter: UnitDeleteAdapter = UnitDeleteAdapter()

    /**
     * Writes the commands in one write transaction. The adapter prepares its INSERT once, then
     * binds and steps it for each entity, so an empty list writes nothing. Because the SQL is OR
     * ABORT, a command whose nonzero id is already stored makes insert throw, and the transaction
     * does not commit.
     */
    override fun insertCommands(commands: List<CommandEntity>) {
        performBlocking(
            database,
            false,
            true,
        ) { __conn ->
            __commandInsertAdapter.insert(__conn, commands)
        }
    }

    /**
     * Inserts or replaces the groups in one transaction. Each group's unitIds are turned into JSON
     * text by LongListConverter.toJson before binding, and getGroups reverses this with fromJson.
     */
    override fun insertGroups(groups: List<GroupEntity>) {
        performBlocking(
            database,
            false,
            true,
        ) { __conn ->
            __groupInsertAdapter.insert(__conn, groups)
        }
    }

    /**
     * Inserts or replaces ParameterEntity rows in one transaction. An entity with id 0 is stored
     * with a NULL id, while a nonzero id overwrites the row that already has it.
     */
    override fun insertParameters(sensors: List<ParameterEntity>) {
        performBlocking(
            database,
            false,
            true,
        ) { __conn ->
            __parameterInsertAdapter.insert(__conn, sensors)
        }
    }

    /**
     * Inserts or replaces positions in one transaction. A new position for a unit overwrites a
     * stored row only when it conflicts with that row's key or unique columns.
     */
    override fun insertPositions(positions: List<PositionEntity>) {
        performBlocking(
            database,
            false,
            true,
        ) { __conn ->
            __positionInsertAdapter.insert(__conn, positions)
        }
    }

    /**
     * Inserts or replaces ProfileFieldEntity rows in one transaction. Entities read back through
     * getProfileFields carry their stored id and so replace their own row.
     */
    override fun insertProfileFields(sensors: List<ProfileFieldEntity>) {
        performBlocking(
            database,
            false,
            true,
        ) { __conn ->
            __profileFieldInsertAdapter.insert(__conn, sensors)
        }
    }

    /**
     * Inserts or replaces SensorEntity rows in one transaction. An id of 0 is sent as NULL, and
     * every other id is written as given.
     */
    override fun insertSensors(sensors: List<SensorEntity>) {
        performBlocking(
            database,
            false,
            true,
        ) { __conn ->
            __sensorInsertAdapter.insert(__conn, sensors)
        }
    }

    /**
     * Inserts or replaces units in one transaction. property is serialized by
     * UnitPropertyDataConverter.toJson, the counterpart of the fromJson call made by every unit
     * read.
     */
    override fun insertUnits(units: List<UnitEntity>) {
        performBlocking(
            database,
            false,
            true,
        ) { __conn ->
            __unitInsertAdapter.insert(__conn, units)
        }
    }

    /**
     * Runs the inherited replaceGroupsAndUnits inside one write transaction opened here. The
     * lambda ignores the connection argument, so its only role is to set the transaction boundary
     * around the inherited call, and the call's result becomes this method's result.
     */
    override fun replaceGroupsAndUnits(
        groups: List<Long>,
        units: List<Long>,
    ) = performBlocking(
        database,
        false,
        true,
    ) { super.replaceGroupsAndUnits(groups, units) }

    /**
     * Wraps the inherited replaceUnits in a single write transaction. The connection passed to the
     * lambda goes unused.
     */
    override fun replaceUnits(units: List<Long>) = performBlocking(
        database,
        false,
        true,
    ) { super.replaceUnits(units) }

    /**
     * Wraps the inherited replaceUnitsWithPositions in one write transaction. If the inherited
     * call throws, the exception leaves performBlocking and the transaction is not marked
     * successful.
     */
    override fun replaceUnitsWithPositions(composites: List<UnitWithPosition>) = performBlocking(
        database,
        false,
        true,
    ) { super.replaceUnitsWithPositions(composites) }

    /**
     * Uses the same adapter as insertPositions, so an update is an INSERT OR REPLACE. A position
     * that conflicts with no stored row is added, not skipped.
     */
    override fun updatePositions(position: List<PositionEntity>) {
        performBlocking(
            database,
            false,
            true,
        ) { __conn ->
            __positionInsertAdapter.insert(__conn, position)
        }
    }

    /**
     * Runs the inherited replaceProfileFields for one unit inside a write transaction opened here.
     * The lambda does not use its connection argument.
     */
    override fun replaceProfileFields(unitId: Long, profileFields: List<ProfileFieldEntity>) = performBlocking(
        database,
        false,
        true,
    ) { super.replaceProfileFields(unitId, profileFields) }

    /**
     * Runs the inherited replaceSensors for one unit inside a write transaction opened here,
     * returning whatever the inherited call returns.
     */
    override fun replaceSensors(unitId: Long, sensors: List<SensorEntity>) = performBlocking(
        database,
        false,
        true,
    ) { super.replaceSensors(unitId, sensors) }

    /**
     * Wraps the inherited updateGroups, which receives both the groups to write and the ids to
     * remove, in one write transaction.
     */
    override fun updateGroups(groups: List<GroupEntity>, removeIds: List<Long>) = performBlocking(
        database,
        false,
        true,
    ) { super.updateGroups(groups, removeIds) }

    /**
     * Wraps the inherited updateUnits, with its units-with-positions to add and ids to remove, in
     * one write transaction.
     */
    override fun updateUnits(addUnits: List<UnitWithPosition>, removeIds: List<Long>) = performBlocking(
        database,
        false,
        true,
    ) { super.updateUnits(addUnits, removeIds) }

    /**
     * Overwrites iconUrl on the unit with this id. If no unit has that id, the UPDATE matches no
     * row and nothing changes, without any error being raised.
     */
    override fun setUnitIconUrl(id: Long, iconUrl: String) {
        performBlocking(
            database,
            false,
            true,
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare("UPDATE units SET iconUrl = ? WHERE id = ?")
            try {
                // Argument 1 is the new value and argument 2 the id, following the order of the
                // two placeholders in the UPDATE text.
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, iconUrl)
                _argIndex = 2
                _stmt.bindLong(_argIndex, id)
                // One step executes the UPDATE. It produces no row, so its return value is not
                // needed.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Overwrites name on the unit with this id. The new value is bound as text and cannot be null,
     * and an unknown id leaves the table unchanged.
     */
    override fun setUnitName(id: Long, name: String) {
        performBlocking(
            database,
            false,
            true,
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare("UPDATE units SET name = ? WHERE id = ?")
            try {
                var _argIndex: Int = 1
                // The name fills placeholder 1 and the id placeholder 2; swapping them would
                // compare the id column against the name text.
                _stmt.bindText(_argIndex, name)
                _argIndex = 2
                _stmt.bindLong(_argIndex, id)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Writes the given string unchanged into the property column of the unit with this id. Every
     * unit read passes that column to UnitPropertyDataConverter.fromJson, so the string must be in
     * the form that converter accepts.
     */
    override fun setUnitHardware(id: Long, property: String) {
        performBlocking(
            database,
            false,
            true,
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare("UPDATE units SET property = ? WHERE id = ?")
            try {
                var _argIndex: Int = 1
                // The text goes in unparsed; it is checked only when a later read decodes it.
                _stmt.bindText(_argIndex, property)
                _argIndex = 2
                _stmt.bindLong(_argIndex, id)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Runs a query built by the caller and treats the first column of its first row as a truth
     * value. For example, a first value of 3 gives true, 0 gives false, and a query returning no
     * row at all gives false.
     */
    public override fun applyFilter(rawQuery: SupportSQLiteQuery): Boolean {
        // Copies the SupportSQLiteQuery into Room's own query type so that its SQL text and its
        // argument bindings can be replayed on a driver statement.
        val delegate: RoomRawQuery = RoomSQLiteQuery.copyFrom(rawQuery).toRoomRawQuery()
        val _sql: String = delegate.sql
        return performBlocking(
            database,
            true,
            false,
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // Replays the caller's arguments onto the freshly prepared statement before the
                // first step, in the positions the caller gave them.
                delegate.getBindingFunction().invoke(_stmt)
                val _result: Boolean
                if (_stmt.step()) {
                    val _tmp: Int
                    // Column 0 is read as Long and narrowed to Int before being compared with
                    // zero.
                    _tmp = _stmt.getLong(0).toInt()
                    _result = _tmp != 0
                } else {
                    _result = false
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Runs the inherited applyChanges with all seven inputs inside one write transaction opened
     * here. Writes it performs within that transaction commit together when it returns normally.
     * If it throws, none of them commit.
     */
    public override fun applyChanges(
        positions: List<PositionEntity>,
        sensors: List<SensorEntity>,
        profileFields: List<ProfileFieldEntity>,
        filter: SupportSQLiteQuery?,
        clearCommandsUnitsIds: Set<Long>,
        commands: List<CommandEntity>,
        parameters: List<ParameterEntity>,
    ) = performBlocking(
        database,
        false,
        true,
    ) { super.applyChanges(positions, sensors, profileFields, filter,
        clearCommandsUnitsIds, commands, parameters) }

    /**
     * Removes every row from units with one unconditional DELETE. No other table is named in this
     * statement.
     */
    override fun clearUnits() {
        performBlocking(
            database,
            false,
            true,
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM units")
            try {
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Deletes every commands row whose unit_id equals unitId. The statement names only the
     * commands table, and an id with no commands removes nothing.
     */
    override fun deleteUnit(unitId: Long) {
        performBlocking(
            database,
            false,
            true,
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM commands WHERE unit_id = ?")
            try {
                var _argIndex: Int = 1
                // The single placeholder is filled with unitId before the one step that runs the
                // DELETE.
                _stmt.bindLong(_argIndex, unitId)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Empties the groups table in one statement inside a write transaction.
     */
    override fun clearGroups() {
        performBlocking(
            database,
            false,
            true,
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM groups")
            try {
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Empties the positions table. After this, every unit read that joins positions gets null
     * positions until new rows are inserted.
     */
    override fun clearPositions() {
        performBlocking(
            database,
            false,
            true,
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM positions")
            try {
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Empties the sensors table for all units at once. deleteSensors removes only chosen sensors
     * of one unit.
     */
    override fun clearSensors() {
        performBlocking(
            database,
            false,
            true,
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM sensors")
            try {
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Empties the profileFields table for every unit. deleteProfileFields handles one unit's
     * chosen fields.
     */
    override fun clearProfileFields() {
        performBlocking(
            database,
            false,
            true,
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM profileFields")
            try {
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Empties the commands table for every unit. deleteUnit removes the commands of a single unit.
     */
    override fun clearCommands() {
        performBlocking(
            database,
            false,
            true,
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM commands")
            try {
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Empties the parameters table for every unit in one statement.
     */
    override fun clearParameters() {
        performBlocking(
            database,
            false,
            true,
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM parameters")
            try {
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Empties the trips table. It is the only method in this class that touches trips.
     */
    override fun clearFilters() {
        performBlocking(
            database,
            false,
            true,
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare("DELETE FROM trips")
            try {
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Builds the IN list with one placeholder per id before the connection is taken. For example,
     * three ids give DELETE FROM groups WHERE g_id IN (?,?,?). An empty list gives IN (), which
     * SQLite accepts and which matches no row.
     */
    override fun deleteGroups(groupIds: List<Long>) {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("DELETE FROM groups WHERE g_id IN (")
        val _inputSize: Int = groupIds.size
        // appendPlaceholders writes the given count of comma-separated question marks, so the SQL
        // must be rebuilt for each call as the list size changes.
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        performBlocking(
            database,
            false,
            true,
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // Placeholders are numbered from 1 in list order, so the nth id binds to position
                // n. A repeated id simply fills two placeholders with the same value.
                for (_item: Long in groupIds) {
                    _stmt.bindLong(_argIndex, _item)
                    _argIndex++
                }
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Deletes positions rows whose unitId is in the list; the units rows themselves are not
     * touched. For ids [4, 9] the SQL becomes DELETE FROM positions WHERE unitId IN (?,?), with 4
     * bound first and 9 second.
     */
    override fun deleteUnits(unitIds: List<Long>) {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("DELETE FROM positions WHERE unitId IN (")
        val _inputSize: Int = unitIds.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        performBlocking(
            database,
            false,
            true,
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // Binding runs inside the transaction, on the statement prepared from the text
                // built above. The loop fills exactly as many slots as appendPlaceholders created.
                for (_item: Long in unitIds) {
                    _stmt.bindLong(_argIndex, _item)
                    _argIndex++
                }
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Deletes the listed fields of one unit. For unitId 7 and fieldIds [3, 5], the SQL is DELETE
     * FROM profileFields WHERE unitId = ? AND fieldId IN (?,?), and the bindings are 7, then 3,
     * then 5. An empty fieldIds list removes nothing, not even for that unit.
     */
    override fun deleteProfileFields(unitId: Long, fieldIds: List<Long>) {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("DELETE FROM profileFields WHERE unitId = ")
        _stringBuilder.append("?")
        _stringBuilder.append(" AND fieldId IN (")
        val _inputSize: Int = fieldIds.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        performBlocking(
            database,
            false,
            true,
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, unitId)
                // Field ids start at index 2 because index 1 already holds unitId, the placeholder
                // written before the IN list.
                _argIndex = 2
                for (_item: Long in fieldIds) {
                    _stmt.bindLong(_argIndex, _item)
                    _argIndex++
                }
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Same shape as deleteProfileFields, applied to the sensors table. For unitId 7 and sensorId
     * [10, 11, 12], the SQL gets four placeholders: 7 is bound first, then 10, 11 and 12.
     */
    override fun deleteSensors(unitId: Long, sensorId: List<Long>) {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("DELETE FROM sensors WHERE unitId = ")
        _stringBuilder.append("?")
        _stringBuilder.append(" AND sensorId IN (")
        val _inputSize: Int = sensorId.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        performBlocking(
            database,
            false,
            true,
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, unitId)
                // Index 1 is the unit; the sensor ids continue from index 2 in list order.
                _argIndex = 2
                for (_item: Long in sensorId) {
                    _stmt.bindLong(_argIndex, _item)
                    _argIndex++
                }
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Deletes units rows whose id is in the list; positions for those units are deleted separately
     * by deleteUnits. Two ids produce IN (?,?), and an empty list deletes nothing.
     */
    override fun deleteUnitData(unitIds: List<Long>) {
        val _stringBuilder: StringBuilder = StringBuilder()
        _stringBuilder.append("DELETE FROM units WHERE id IN (")
        val _inputSize: Int = unitIds.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        performBlocking(
            database,
            false,
            true,
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // Ids bind from index 1 upward, one per placeholder written by appendPlaceholders.
                for (_item: Long in unitIds) {
                    _stmt.bindLong(_argIndex, _item)
                    _argIndex++
                }
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns every sensor, across all units, whose type column matches battery level. There is no
     * ORDER BY, so the row order is whatever SQLite produces.
     */
    override fun getSensors(): List<SensorEntity> {
        return performBlocking(
            database,
            true,
            false,
        ) { _connection ->
            val _sql: String = "SELECT * FROM sensors WHERE type = \"battery level\""
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            val _result: MutableList<SensorEntity> = ArrayList<SensorEntity>()
            try {
                // All eleven sensors columns are looked up by name, which is required because the
                // query uses SELECT * and does not fix the column order.
                val _columnIndexOfUnitId: Int = getColumnIndexOrThrow(_stmt, "unitId")
                val _columnIndexOfSensorId: Int = getColumnIndexOrThrow(_stmt, "sensorId")
                val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
                val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
                val _columnIndexOfMetrics: Int = getColumnIndexOrThrow(_stmt, "metrics")
                val _columnIndexOfSensorFlags: Int = getColumnIndexOrThrow(_stmt, "sensorFlags")
                val _columnIndexOfParameter: Int = getColumnIndexOrThrow(_stmt, "parameter")
                val _columnIndexOfConfiguration: Int = getColumnIndexOrThrow(_stmt, "configuration")
                val _columnIndexOfCreationTime: Int = getColumnIndexOrThrow(_stmt, "creationTime")
                // id is not a constructor argument of SensorEntity. Its index is resolved here so
                // the value can be assigned after the object is built.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                while (_stmt.step()) {
                    val _item: SensorEntity
                    val _tmpUnitId: Long
                    // unitId and sensorId are read without a null check, so these two columns are
                    // treated as always present.
                    _tmpUnitId = _stmt.getLong(_columnIndexOfUnitId)
                    val _tmpSensorId: Long
                    _tmpSensorId = _stmt.getLong(_columnIndexOfSensorId)
                    val _tmpName: String?
                    if (_stmt.isNull(_columnIndexOfName)) {
                        _tmpName = null
                    } else {
                        _tmpName = _stmt.getText(_columnIndexOfName)
                    }
                    val _tmpType: String?
                    if (_stmt.isNull(_columnIndexOfType)) {
                        _tmpType = null
                    } else {
                        _tmpType = _stmt.getText(_columnIndexOfType)
                    }
                    val _tmpDescription: String?
                    if (_stmt.isNull(_columnIndexOfDescription)) {
                        _tmpDescription = null
                    } else {
                        _tmpDescription = _stmt.getText(_columnIndexOfDescription)
                    }
                    val _tmpMetrics: String?
                    if (_stmt.isNull(_columnIndexOfMetrics)) {
                        _tmpMetrics = null
                    } else {
                        _tmpMetrics = _stmt.getText(_columnIndexOfMetrics)
                    }
                    val _tmpSensorFlags: Int?
                    if (_stmt.isNull(_columnIndexOfSensorFlags)) {
                        _tmpSensorFlags = null
                    } else {
                        // sensorFlags is kept nullable, and a stored integer is narrowed to Int
                        // only when the column is not NULL.
                        _tmpSensorFlags = _stmt.getLong(_columnIndexOfSensorFlags).toInt()
                    }
                    val _tmpParameter: String?
                    if (_stmt.isNull(_columnIndexOfParameter)) {
                        _tmpParameter = null
                    } else {
                        _tmpParameter = _stmt.getText(_columnIndexOfParameter)
                    }
                    val _tmpConfiguration: String?
                    if (_stmt.isNull(_columnIndexOfConfiguration)) {
                        _tmpConfiguration = null
                    } else {
                        _tmpConfiguration = _stmt.getText(_columnIndexOfConfiguration)
                    }
                    val _tmpCreationTime: Long?
                    if (_stmt.isNull(_columnIndexOfCreationTime)) {
                        _tmpCreationTime = null
                    } else {
                        _tmpCreationTime = _stmt.getLong(_columnIndexOfCreationTime)
                    }
                    _item = SensorEntity(_tmpUnitId, _tmpSensorId, _tmpName, _tmpType, _tmpDescription,
                        _tmpMetrics, _tmpSensorFlags, _tmpParameter, _tmpConfiguration, _tmpCreationTime)
                    // Sets the stored row id on the built entity. Passing the entity back through
                    // insertSensors then replaces this row instead of adding a new one.
                    _item.id = _stmt.getLong(_columnIndexOfId)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns sensors whose type matches fuel level. The row mapping is identical to getSensors;
     * only the value in the WHERE clause differs.
     */
    override fun getSensorsWithFlags(): List<SensorEntity> {
        return performBlocking(
            database,
            true,
            false,
        ) { _connection ->
            val _sql: String = "SELECT * FROM sensors WHERE type = \"fuel level\""
            // The SQL has no parameters, so nothing is bound before stepping.
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            val _result: MutableList<SensorEntity> = ArrayList<SensorEntity>()
            try {
                val _columnIndexOfUnitId: Int = getColumnIndexOrThrow(_stmt, "unitId")
                val _columnIndexOfSensorId: Int = getColumnIndexOrThrow(_stmt, "sensorId")
                val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
                val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
                val _columnIndexOfMetrics: Int = getColumnIndexOrThrow(_stmt, "metrics")
                val _columnIndexOfSensorFlags: Int = getColumnIndexOrThrow(_stmt, "sensorFlags")
                val _columnIndexOfParameter: Int = getColumnIndexOrThrow(_stmt, "parameter")
                val _columnIndexOfConfiguration: Int = getColumnIndexOrThrow(_stmt, "configuration")
                val _columnIndexOfCreationTime: Int = getColumnIndexOrThrow(_stmt, "creationTime")
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                while (_stmt.step()) {
                    val _item: SensorEntity
                    val _tmpUnitId: Long
                    _tmpUnitId = _stmt.getLong(_columnIndexOfUnitId)
                    val _tmpSensorId: Long
                    _tmpSensorId = _stmt.getLong(_columnIndexOfSensorId)
                    val _tmpName: String?
                    if (_stmt.isNull(_columnIndexOfName)) {
                        _tmpName = null
                    } else {
                        _tmpName = _stmt.getText(_columnIndexOfName)
                    }
                    val _tmpType: String?
                    if (_stmt.isNull(_columnIndexOfType)) {
                        _tmpType = null
                    } else {
                        _tmpType = _stmt.getText(_columnIndexOfType)
                    }
                    val _tmpDescription: String?
                    if (_stmt.isNull(_columnIndexOfDescription)) {
                        _tmpDescription = null
                    } else {
                        _tmpDescription = _stmt.getText(_columnIndexOfDescription)
                    }
                    val _tmpMetrics: String?
                    if (_stmt.isNull(_columnIndexOfMetrics)) {
                        _tmpMetrics = null
                    } else {
                        _tmpMetrics = _stmt.getText(_columnIndexOfMetrics)
                    }
                    val _tmpSensorFlags: Int?
                    if (_stmt.isNull(_columnIndexOfSensorFlags)) {
                        _tmpSensorFlags = null
                    } else {
                        _tmpSensorFlags = _stmt.getLong(_columnIndexOfSensorFlags).toInt()
                    }
                    val _tmpParameter: String?
                    if (_stmt.isNull(_columnIndexOfParameter)) {
                        _tmpParameter = null
                    } else {
                        _tmpParameter = _stmt.getText(_columnIndexOfParameter)
                    }
                    val _tmpConfiguration: String?
                    if (_stmt.isNull(_columnIndexOfConfiguration)) {
                        _tmpConfiguration = null
                    } else {
                        _tmpConfiguration = _stmt.getText(_columnIndexOfConfiguration)
                    }
                    val _tmpCreationTime: Long?
                    if (_stmt.isNull(_columnIndexOfCreationTime)) {
                        _tmpCreationTime = null
                    } else {
                        _tmpCreationTime = _stmt.getLong(_columnIndexOfCreationTime)
                    }
                    _item = SensorEntity(_tmpUnitId, _tmpSensorId, _tmpName, _tmpType, _tmpDescription,
                        _tmpMetrics, _tmpSensorFlags, _tmpParameter, _tmpConfiguration, _tmpCreationTime)
                    _item.id = _stmt.getLong(_columnIndexOfId)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns every row of the sensors table with no filter, mapped the same way as getSensors.
     */
    override fun getActiveSensors(): List<SensorEntity> {
        return performBlocking(
            database,
            true,
            false,
        ) { _connection ->
            val _sql: String = "SELECT * FROM sensors"
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            val _result: MutableList<SensorEntity> = ArrayList<SensorEntity>()
            try {
                val _columnIndexOfUnitId: Int = getColumnIndexOrThrow(_stmt, "unitId")
                val _columnIndexOfSensorId: Int = getColumnIndexOrThrow(_stmt, "sensorId")
                val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
                val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
                val _columnIndexOfMetrics: Int = getColumnIndexOrThrow(_stmt, "metrics")
                val _columnIndexOfSensorFlags: Int = getColumnIndexOrThrow(_stmt, "sensorFlags")
                val _columnIndexOfParameter: Int = getColumnIndexOrThrow(_stmt, "parameter")
                val _columnIndexOfConfiguration: Int = getColumnIndexOrThrow(_stmt, "configuration")
                val _columnIndexOfCreationTime: Int = getColumnIndexOrThrow(_stmt, "creationTime")
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                while (_stmt.step()) {
                    val _item: SensorEntity
                    val _tmpUnitId: Long
                    _tmpUnitId = _stmt.getLong(_columnIndexOfUnitId)
                    val _tmpSensorId: Long
                    _tmpSensorId = _stmt.getLong(_columnIndexOfSensorId)
                    val _tmpName: String?
                    if (_stmt.isNull(_columnIndexOfName)) {
                        _tmpName = null
                    } else {
                        _tmpName = _stmt.getText(_columnIndexOfName)
                    }
                    val _tmpType: String?
                    if (_stmt.isNull(_columnIndexOfType)) {
                        _tmpType = null
                    } else {
                        _tmpType = _stmt.getText(_columnIndexOfType)
                    }
                    val _tmpDescription: String?
                    if (_stmt.isNull(_columnIndexOfDescription)) {
                        _tmpDescription = null
                    } else {
                        _tmpDescription = _stmt.getText(_columnIndexOfDescription)
                    }
                    val _tmpMetrics: String?
                    if (_stmt.isNull(_columnIndexOfMetrics)) {
                        _tmpMetrics = null
                    } else {
                        _tmpMetrics = _stmt.getText(_columnIndexOfMetrics)
                    }
                    val _tmpSensorFlags: Int?
                    if (_stmt.isNull(_columnIndexOfSensorFlags)) {
                        _tmpSensorFlags = null
                    } else {
                        _tmpSensorFlags = _stmt.getLong(_columnIndexOfSensorFlags).toInt()
                    }
                    val _tmpParameter: String?
                    if (_stmt.isNull(_columnIndexOfParameter)) {
                        _tmpParameter = null
                    } else {
                        _tmpParameter = _stmt.getText(_columnIndexOfParameter)
                    }
                    val _tmpConfiguration: String?
                    if (_stmt.isNull(_columnIndexOfConfiguration)) {
                        _tmpConfiguration = null
                    } else {
                        _tmpConfiguration = _stmt.getText(_columnIndexOfConfiguration)
                    }
                    val _tmpCreationTime: Long?
                    if (_stmt.isNull(_columnIndexOfCreationTime)) {
                        _tmpCreationTime = null
                    } else {
                        _tmpCreationTime = _stmt.getLong(_columnIndexOfCreationTime)
                    }
                    _item = SensorEntity(_tmpUnitId, _tmpSensorId, _tmpName, _tmpType, _tmpDescription,
                        _tmpMetrics, _tmpSensorFlags, _tmpParameter, _tmpConfiguration, _tmpCreationTime)
                    // As in the other sensor reads, the id is copied from its column after
                    // construction.
                    _item.id = _stmt.getLong(_columnIndexOfId)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Lists all units, with or without a monitoring row, each with its position or null, sorted by
     * name. Unlike the fetch methods, it applies no hosting, group or update filter.
     */
    override fun getUnitsWithPosition(): List<UnitWithPosition> {
        return performBlocking(
            database,
            true,
            false,
        ) { conn ->
            val stmt = conn.prepare("SELECT units.*, positions.* FROM units LEFT OUTER JOIN positions ON positions.unitId = units.id  ORDER BY units.name")
            var result: MutableList<UnitWithPosition> = ArrayList()
            try {
                val unitIdIdx: Int = getColumnIndexOrThrow(stmt, "id")
                val unitIdx: Int = getColumnIndexOrThrow(stmt, "uid")
                val unitIdx_1: Int = getColumnIndexOrThrow(stmt, "name")
                val unitIdx_2: Int = getColumnIndexOrThrow(stmt, "hardware")
                val unitIdx_3: Int = getColumnIndexOrThrow(stmt, "firstPhoneNumber")
                val unitIdx_4: Int = getColumnIndexOrThrow(stmt, "secondPhoneNumber")
                val unitIdx_5: Int = getColumnIndexOrThrow(stmt, "iconUrl")
                val unitIdx_6: Int = getColumnIndexOrThrow(stmt, "changeIconCounter")
                val unitIdx_7: Int = getColumnIndexOrThrow(stmt, "userAccessLevel")
                val unitIdx_8: Int = getColumnIndexOrThrow(stmt, "measureSystem")
                val unitIdx_9: Int = getColumnIndexOrThrow(stmt, "property")
                val unitIdx_10: Int = getColumnIndexOrThrow(stmt, "mileageCounter")
                val unitIdx_11: Int = getColumnIndexOrThrow(stmt, "engineHoursCounter")
                val unitIdx_12: Int = getColumnIndexOrThrow(stmt, "unitConnectionStatus")
                val unitIdx_13: Int = getColumnIndexOrThrow(stmt, "gprsCounter")
                val unitIdx_14: Int = getColumnIndexOrThrow(stmt, "unitId")
                val unitIdx_15: Int = getColumnIndexOrThrow(stmt, "latitude")
                val unitIdx_16: Int = getColumnIndexOrThrow(stmt, "longitude")
                val unitIdx_17: Int = getColumnIndexOrThrow(stmt, "altitude")
                val unitIdx_18: Int = getColumnIndexOrThrow(stmt, "speed")
                val unitIdx_19: Int = getColumnIndexOrThrow(stmt, "course")
                val unitIdx_20: Int = getColumnIndexOrThrow(stmt, "satellitesCount")
                val unitIdx_21: Int = getColumnIndexOrThrow(stmt, "time")
                val unitIdx_22: Int = getColumnIndexOrThrow(stmt, "flag")
                // One entry per joined row: a unit with one positions row gives one entry, and a
                // unit with none gives one entry with a null position.
                while (stmt.step()) {
                    val tmpId: Long = stmt.getLong(unitIdIdx)
                    val tmpUid: String? = if (stmt.isNull(unitIdx)) null else stmt.getText(unitIdx)
                    val tmpName: String? = if (stmt.isNull(unitIdx_1)) null else stmt.getText(unitIdx_1)
                    val tmpHardware: Long? = if (stmt.isNull(unitIdx_2)) null else stmt.getLong(unitIdx_2)
                    val tmpFirstPhoneNumber: String? = if (stmt.isNull(unitIdx_3)) null else stmt.getText(unitIdx_3)
                    val tmpSecondPhoneNumber: String? = if (stmt.isNull(unitIdx_4)) null else stmt.getText(unitIdx_4)
                    val tmpIconUrl: String? = if (stmt.isNull(unitIdx_5)) null else stmt.getText(unitIdx_5)
                    val tmpChangeIconCounter: Int? = if (stmt.isNull(unitIdx_6)) null else stmt.getLong(unitIdx_6).toInt()
                    val tmpUserAccessLevel: Long? = if (stmt.isNull(unitIdx_7)) null else stmt.getLong(unitIdx_7)
                    val tmpMeasureSystem: Int? = if (stmt.isNull(unitIdx_8)) null else stmt.getLong(unitIdx_8).toInt()
                    val _tmpProperty: String? = if (stmt.isNull(unitIdx_9)) null else stmt.getText(unitIdx_9)
                    val tmpProperty: UnitPropertyData? = if (_tmpProperty == null) null else UnitPropertyDataConverter.fromJson(_tmpProperty)
                    val tmpMileageCounter: Long? = if (stmt.isNull(unitIdx_10)) null else stmt.getLong(unitIdx_10)
                    val tmpEngineHoursCounter: Long? = if (stmt.isNull(unitIdx_11)) null else stmt.getLong(unitIdx_11)
                    val tmpUnitConnectionStatus: Int? = if (stmt.isNull(unitIdx_12)) null else stmt.getLong(unitIdx_12).toInt()
                    val tmpGprsCounter: Long? = if (stmt.isNull(unitIdx_13)) null else stmt.getLong(unitIdx_13)
                    val _tmp_q_unitEntity: UnitEntity = UnitEntity(tmpId, tmpUid, tmpName, tmpHardware, tmpFirstPhoneNumber, tmpSecondPhoneNumber, tmpIconUrl, tmpChangeIconCounter, tmpUserAccessLevel, tmpMeasureSystem, tmpProperty, tmpMileageCounter, tmpEngineHoursCounter, tmpUnitConnectionStatus, tmpGprsCounter)
                    val tmp_q_positionEntity: PositionEntity?
                    if (!(stmt.isNull(unitIdx_14) && stmt.isNull(unitIdx_15) && stmt.isNull(unitIdx_16) && stmt.isNull(unitIdx_17) && stmt.isNull(unitIdx_18) && stmt.isNull(unitIdx_19) && stmt.isNull(unitIdx_20) && stmt.isNull(unitIdx_21) && stmt.isNull(unitIdx_22))) {
                        val tmpUnitId: Long = stmt.getLong(unitIdx_14)
                        val tmpLatitude: Double = stmt.getDouble(unitIdx_15)
                        val tmpLongitude: Double = stmt.getDouble(unitIdx_16)
                        val tmpAltitude: Double = stmt.getDouble(unitIdx_17)
                        val tmpSpeed: Int = stmt.getLong(unitIdx_18).toInt()
                        val tmpCourse: Int = stmt.getLong(unitIdx_19).toInt()
                        val tmpSatellitesCount: Int = stmt.getLong(unitIdx_20).toInt()
                        val tmpTime: Long = stmt.getLong(unitIdx_21)
                        val tmpFlag: Long? = if (stmt.isNull(unitIdx_22)) null else stmt.getLong(unitIdx_22)
                        tmp_q_positionEntity = PositionEntity(tmpUnitId, tmpLatitude, tmpLongitude, tmpAltitude, tmpSpeed, tmpCourse, tmpSatellitesCount, tmpTime, tmpFlag)
                    } else {
                        tmp_q_positionEntity = null
                    }
                    result.add(UnitWithPosition(_tmp_q_unitEntity, tmp_q_positionEntity))
                }
                result
            } finally {
                stmt.close()
            }
        }
    }

    /**
     * Lists units that belong to a group through monitoring, together with that group and an
     * optional position, sorted by group name and then unit name. The inner joins drop units with
     * no monitoring row or with a group_id absent from groups. A unit in two groups appears twice,
     * once per group.
     */
    override fun getFullUnitsWithGroup(isHosting: Boolean): List<FullUnitWithGroup> {
        // is_hosting is written unqualified. It resolves to the monitoring column as long as no
        // other joined table gains a column of that name.
        val _sql: String = "SELECT units.*, groups.*, positions.* FROM units JOIN monitoring ON units.id = monitoring.unit_id JOIN groups ON monitoring.group_id = groups.g_id LEFT OUTER JOIN positions ON positions.unitId = units.id WHERE is_hosting = ? ORDER BY groups.g_name, units.name"
        return performBlocking(
            database,
            true,
            false,
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // Binds 1 when isHosting is true and 0 otherwise, the same encoding used by the
                // fetch methods.
                _stmt.bindLong(_argIndex, (if (isHosting) 1 else 0).toLong())
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfUid: Int = getColumnIndexOrThrow(_stmt, "uid")
                val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfHardware: Int = getColumnIndexOrThrow(_stmt, "hardware")
                val _columnIndexOfFirstPhoneNumber: Int = getColumnIndexOrThrow(_stmt, "firstPhoneNumber")
                val _columnIndexOfSecondPhoneNumber: Int = getColumnIndexOrThrow(_stmt, "secondPhoneNumber")
                val _columnIndexOfIconUrl: Int = getColumnIndexOrThrow(_stmt, "iconUrl")
                val _columnIndexOfChangeIconCounter: Int = getColumnIndexOrThrow(_stmt, "changeIconCounter")
                val _columnIndexOfUserAccessLevel: Int = getColumnIndexOrThrow(_stmt, "userAccessLevel")
                val _columnIndexOfMeasureSystem: Int = getColumnIndexOrThrow(_stmt, "measureSystem")
                val _columnIndexOfProperty: Int = getColumnIndexOrThrow(_stmt, "property")
                val _columnIndexOfMileageCounter: Int = getColumnIndexOrThrow(_stmt, "mileageCounter")
                val _columnIndexOfEngineHoursCounter: Int = getColumnIndexOrThrow(_stmt, "engineHoursCounter")
                val _columnIndexOfUnitConnectionStatus: Int = getColumnIndexOrThrow(_stmt, "unitConnectionStatus")
                val _columnIndexOfGprsCounter: Int = getColumnIndexOrThrow(_stmt, "gprsCounter")
                // The group columns use a g_ prefix, so their names do not clash with the units id
                // and name columns in the combined result set.
                val _columnIndexOfGId: Int = getColumnIndexOrThrow(_stmt, "g_id")
                val _columnIndexOfGName: Int = getColumnIndexOrThrow(_stmt, "g_name")
                val _columnIndexOfGIconUrl: Int = getColumnIndexOrThrow(_stmt, "g_icon_url")
                val _columnIndexOfUnitIds: Int = getColumnIndexOrThrow(_stmt, "unit_ids")
                val _columnIndexOfUnitId: Int = getColumnIndexOrThrow(_stmt, "unitId")
                val _columnIndexOfLatitude: Int = getColumnIndexOrThrow(_stmt, "latitude")
                val _columnIndexOfLongitude: Int = getColumnIndexOrThrow(_stmt, "longitude")
                val _columnIndexOfAltitude: Int = getColumnIndexOrThrow(_stmt, "altitude")
                val _columnIndexOfSpeed: Int = getColumnIndexOrThrow(_stmt, "speed")
                val _columnIndexOfCourse: Int = getColumnIndexOrThrow(_stmt, "course")
                val _columnIndexOfSatellitesCount: Int = getColumnIndexOrThrow(_stmt, "satellitesCount")
                val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
                val _columnIndexOfFlag: Int = getColumnIndexOrThrow(_stmt, "flag")
                val _result: MutableList<FullUnitWithGroup> = ArrayList()
                while (_stmt.step()) {
                    val _item: FullUnitWithGroup
                    // Unlike the other unit reads, the unit part is nullable here. It becomes null
                    // only when all fifteen unit columns are NULL.
                    val _tmpUnitEntity: UnitEntity?
                    if (_stmt.isNull(_columnIndexOfId) && _stmt.isNull(_columnIndexOfUid) && _stmt.isNull(_columnIndexOfName) && _stmt.isNull(_columnIndexOfHardware) && _stmt.isNull(_columnIndexOfFirstPhoneNumber) && _stmt.isNull(_columnIndexOfSecondPhoneNumber) && _stmt.isNull(_columnIndexOfIconUrl) && _stmt.isNull(_columnIndexOfChangeIconCounter) && _stmt.isNull(_columnIndexOfUserAccessLevel) && _stmt.isNull(_columnIndexOfMeasureSystem) && _stmt.isNull(_columnIndexOfProperty) && _stmt.isNull(_columnIndexOfMileageCounter) && _stmt.isNull(_columnIndexOfEngineHoursCounter) && _stmt.isNull(_columnIndexOfUnitConnectionStatus) && _stmt.isNull(_columnIndexOfGprsCounter)) {
                        _tmpUnitEntity = null
                    } else {
                        val _tmpId: Long
                        _tmpId = _stmt.getLong(_columnIndexOfId)
                        val _tmpUid: String?
                        if (_stmt.isNull(_columnIndexOfUid)) {
                            _tmpUid = null
                        } else {
                            _tmpUid = _stmt.getText(_columnIndexOfUid)
                        }
                        val _tmpName: String?
                        if (_stmt.isNull(_columnIndexOfName)) {
                            _tmpName = null
                        } else {
                            _tmpName = _stmt.getText(_columnIndexOfName)
                        }
                        val _tmpHardware: Long?
                        if (_stmt.isNull(_columnIndexOfHardware)) {
                            _tmpHardware = null
                        } else {
                            _tmpHardware = _stmt.getLong(_columnIndexOfHardware)
                        }
                        val _tmpFirstPhoneNumber: String?
                        if (_stmt.isNull(_columnIndexOfFirstPhoneNumber)) {
                            _tmpFirstPhoneNumber = null
                        } else {
                            _tmpFirstPhoneNumber = _stmt.getText(_columnIndexOfFirstPhoneNumber)
                        }
                        val _tmpSecondPhoneNumber: String?
                        if (_stmt.isNull(_columnIndexOfSecondPhoneNumber)) {
                            _tmpSecondPhoneNumber = null
                        } else {
                            _tmpSecondPhoneNumber = _stmt.getText(_columnIndexOfSecondPhoneNumber)
                        }
                        val _tmpIconUrl: String?
                        if (_stmt.isNull(_columnIndexOfIconUrl)) {
                            _tmpIconUrl = null
                        } else {
                            _tmpIconUrl = _stmt.getText(_columnIndexOfIconUrl)
                        }
                        val _tmpChangeIconCounter: Int?
                        if (_stmt.isNull(_columnIndexOfChangeIconCounter)) {
                            _tmpChangeIconCounter = null
                        } else {
                            _tmpChangeIconCounter = _stmt.getLong(_columnIndexOfChangeIconCounter).toInt()
                        }
                        val _tmpUserAccessLevel: Long?
                        if (_stmt.isNull(_columnIndexOfUserAccessLevel)) {
                            _tmpUserAccessLevel = null
                        } else {
                            _tmpUserAccessLevel = _stmt.getLong(_columnIndexOfUserAccessLevel)
                        }
                        val _tmpMeasureSystem: Int?
                        if (_stmt.isNull(_columnIndexOfMeasureSystem)) {
                            _tmpMeasureSystem = null
                        } else {
                            _tmpMeasureSystem = _stmt.getLong(_columnIndexOfMeasureSystem).toInt()
                        }
                        val _tmp: String?
                        if (_stmt.isNull(_columnIndexOfProperty)) {
                            _tmp = null
                        } else {
                            _tmp = _stmt.getText(_columnIndexOfProperty)
                        }
                        val _tmpProperty: UnitPropertyData?
                        if (_tmp == null) {
                            _tmpProperty = null
                        } else {
                            // Decodes the stored JSON into UnitPropertyData, but only when the
                            // text is present.
                            _tmpProperty = UnitPropertyDataConverter.fromJson(_tmp)
                        }
                        val _tmpMileageCounter: Long?
                        if (_stmt.isNull(_columnIndexOfMileageCounter)) {
                            _tmpMileageCounter = null
                        } else {
                            _tmpMileageCounter = _stmt.getLong(_columnIndexOfMileageCounter)
                        }
                        val _tmpEngineHoursCounter: Long?
                        if (_stmt.isNull(_columnIndexOfEngineHoursCounter)) {
                            _tmpEngineHoursCounter = null
                        } else {
                            _tmpEngineHoursCounter = _stmt.getLong(_columnIndexOfEngineHoursCounter)
                        }
                        val _tmpUnitConnectionStatus: Int?
                        if (_stmt.isNull(_columnIndexOfUnitConnectionStatus)) {
                            _tmpUnitConnectionStatus = null
                        } else {
                            _tmpUnitConnectionStatus = _stmt.getLong(_columnIndexOfUnitConnectionStatus).toInt()
                        }
                        val _tmpGprsCounter: Long?
                        if (_stmt.isNull(_columnIndexOfGprsCounter)) {
                            _tmpGprsCounter = null
                        } else {
                            _tmpGprsCounter = _stmt.getLong(_columnIndexOfGprsCounter)
                        }
                        _tmpUnitEntity = UnitEntity(_tmpId, _tmpUid, _tmpName, _tmpHardware,
                            _tmpFirstPhoneNumber, _tmpSecondPhoneNumber, _tmpIconUrl, _tmpChangeIconCounter,
                            _tmpUserAccessLevel, _tmpMeasureSystem, _tmpProperty, _tmpMileageCounter,
                            _tmpEngineHoursCounter, _tmpUnitConnectionStatus, _tmpGprsCounter)
                    }
                    // The group is null only when all four group columns are NULL. Otherwise
                    // g_name is read without a null check, and the unit_ids text, which may be
                    // null, is passed to LongListConverter.fromJson.
                    val _tmpGroupEntity: GroupEntity?
                    if (_stmt.isNull(_columnIndexOfGId) && _stmt.isNull(_columnIndexOfGName) && _stmt.isNull(_columnIndexOfGIconUrl) && _stmt.isNull(_columnIndexOfUnitIds)) {
                        _tmpGroupEntity = null
                    } else {
                        val _tmpGId: Long
                        _tmpGId = _stmt.getLong(_columnIndexOfGId)
                        val _tmpGName: String
                        _tmpGName = _stmt.getText(_columnIndexOfGName)
                        val _tmpGIconUrl: String?
                        if (_stmt.isNull(_columnIndexOfGIconUrl)) {
                            _tmpGIconUrl = null
                        } else {
                            _tmpGIconUrl = _stmt.getText(_columnIndexOfGIconUrl)
                        }
                        val _tmp_1: String?
                        if (_stmt.isNull(_columnIndexOfUnitIds)) {
                            _tmp_1 = null
                        } else {
                            _tmp_1 = _stmt.getText(_columnIndexOfUnitIds)
                        }
                        val _tmpUnitIds: List<Long>
                        // The converter receives the raw column text, which is null when unit_ids
                        // is NULL.
                        _tmpUnitIds = LongListConverter.fromJson(_tmp_1)
                        _tmpGroupEntity = GroupEntity(_tmpGId, _tmpGName, _tmpGIconUrl, _tmpUnitIds)
                    }
                    // The position follows the same nine-column all-NULL test as the other joined
                    // reads, written here as an if expression.
                    val _tmpPositionEntity: PositionEntity?
                    _tmpPositionEntity = if (_stmt.isNull(_columnIndexOfUnitId) && _stmt.isNull(_columnIndexOfLatitude) && _stmt.isNull(_columnIndexOfLongitude) && _stmt.isNull(_columnIndexOfAltitude) && _stmt.isNull(_columnIndexOfSpeed) && _stmt.isNull(_columnIndexOfCourse) && _stmt.isNull(_columnIndexOfSatellitesCount) && _stmt.isNull(_columnIndexOfTime) && _stmt.isNull(_columnIndexOfFlag)) {
                        null
                    } else {
                        val _tmpUnitId: Long
                        _tmpUnitId = _stmt.getLong(_columnIndexOfUnitId)
                        val _tmpLatitude: Double
                        _tmpLatitude = _stmt.getDouble(_columnIndexOfLatitude)
                        val _tmpLongitude: Double
                        _tmpLongitude = _stmt.getDouble(_columnIndexOfLongitude)
                        val _tmpAltitude: Double
                        _tmpAltitude = _stmt.getDouble(_columnIndexOfAltitude)
                        val _tmpSpeed: Int
                        _tmpSpeed = _stmt.getLong(_columnIndexOfSpeed).toInt()
                        val _tmpCourse: Int
                        _tmpCourse = _stmt.getLong(_columnIndexOfCourse).toInt()
                        val _tmpSatellitesCount: Int
                        _tmpSatellitesCount = _stmt.getLong(_columnIndexOfSatellitesCount).toInt()
                        val _tmpTime: Long
                        _tmpTime = _stmt.getLong(_columnIndexOfTime)
                        val _tmpFlag: Long?
                        if (_stmt.isNull(_columnIndexOfFlag)) {
                            _tmpFlag = null
                        } else {
                            _tmpFlag = _stmt.getLong(_columnIndexOfFlag)
                        }
                        PositionEntity(_tmpUnitId, _tmpLatitude, _tmpLongitude, _tmpAltitude, _tmpSpeed,
                            _tmpCourse, _tmpSatellitesCount, _tmpTime, _tmpFlag)
                    }
                    // FullUnitWithGroup takes the unit, then the position, then the group, which
                    // is not the order of the SELECT list.
                    _item = FullUnitWithGroup(_tmpUnitEntity, _tmpPositionEntity, _tmpGroupEntity)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Reads every group with no filter and no ordering. unit_ids JSON is decoded by
     * LongListConverter, the inverse of the encoding in GroupInsertAdapter.
     */
    override fun getGroups(): List<GroupEntity> {
        return performBlocking(
            database,
            true,
            false,
        ) { _connection ->
            val _sql: String = "SELECT * FROM groups"
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            val _result: MutableList<GroupEntity> = ArrayList<GroupEntity>()
            try {
                val _columnIndexOfGId: Int = getColumnIndexOrThrow(_stmt, "g_id")
                val _columnIndexOfGName: Int = getColumnIndexOrThrow(_stmt, "g_name")
                val _columnIndexOfGIconUrl: Int = getColumnIndexOrThrow(_stmt, "g_icon_url")
                val _columnIndexOfUnitIds: Int = getColumnIndexOrThrow(_stmt, "unit_ids")
                while (_stmt.step()) {
                    val _item: GroupEntity
                    val _tmpGId: Long
                    _tmpGId = _stmt.getLong(_columnIndexOfGId)
                    val _tmpGName: String
                    // g_name is read as non-null text, matching the non-nullable name that
                    // GroupInsertAdapter binds.
                    _tmpGName = _stmt.getText(_columnIndexOfGName)
                    val _tmpGIconUrl: String?
                    if (_stmt.isNull(_columnIndexOfGIconUrl)) {
                        _tmpGIconUrl = null
                    } else {
                        _tmpGIconUrl = _stmt.getText(_columnIndexOfGIconUrl)
                    }
                    val _tmp: String?
                    if (_stmt.isNull(_columnIndexOfUnitIds)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getText(_columnIndexOfUnitIds)
                    }
                    val _tmpUnitIds: List<Long>
                    _tmpUnitIds = LongListConverter.fromJson(_tmp)
                    _item = GroupEntity(_tmpGId, _tmpGName, _tmpGIconUrl, _tmpUnitIds)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns the number of rows in units, as computed by COUNT(*). An empty table gives 0, and
     * five units give 5.
     */
    override fun getLastUpdateTime(): Long {
        return performBlocking(
            database,
            true,
            false,
        ) { _connection ->
            val _sql: String = "SELECT COUNT(*) FROM units"
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _result: Long
                if (_stmt.step()) {
                    val _tmp: Long
                    // COUNT(*) yields its single value in column 0 of the only row.
                    _tmp = _stmt.getLong(0)
                    _result = _tmp
                } else {
                    // COUNT(*) always returns one row, so this fallback is reached only if step
                    // finds no row.
                    _result = 0L
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns at most 1000 parameter rows for the unit. With no ORDER BY, SQLite decides which
     * rows fall within the limit when more exist.
     */
    override fun getParameters(unitId: Long): List<ParameterEntity> {
        val _sql: String = "SELECT * FROM parameters WHERE unitId = ? LIMIT 1000"
        return performBlocking(
            database,
            true,
            false,
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, unitId)
                val _columnIndexOfUnitId: Int = getColumnIndexOrThrow(_stmt, "unitId")
                val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfValue: Int = getColumnIndexOrThrow(_stmt, "value")
                val _columnIndexOfTime: Int = getColumnIndexOrThrow(_stmt, "time")
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _result: MutableList<ParameterEntity> = ArrayList<ParameterEntity>()
                while (_stmt.step()) {
                    val _item: ParameterEntity
                    val _tmpUnitId: Long
                    _tmpUnitId = _stmt.getLong(_columnIndexOfUnitId)
                    val _tmpName: String
                    // name and value are read as non-null text, matching how
                    // ParameterInsertAdapter binds them.
                    _tmpName = _stmt.getText(_columnIndexOfName)
                    val _tmpValue: String
                    _tmpValue = _stmt.getText(_columnIndexOfValue)
                    val _tmpTime: Long
                    _tmpTime = _stmt.getLong(_columnIndexOfTime)
                    _item = ParameterEntity(_tmpUnitId, _tmpName, _tmpValue, _tmpTime)
                    // The stored id is copied onto the entity after construction, so re-inserting
                    // it replaces this row.
                    _item.id = _stmt.getLong(_columnIndexOfId)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns every profileFields row of one unit. objectId is matched against the unitId column,
     * and no order is imposed.
     */
    override fun getProfileFields(objectId: Long): List<ProfileFieldEntity> {
        val _sql: String = "SELECT * FROM profileFields WHERE unitId = ?"
        return performBlocking(
            database,
            true,
            false,
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, objectId)
                val _columnIndexOfUnitId: Int = getColumnIndexOrThrow(_stmt, "unitId")
                val _columnIndexOfFieldId: Int = getColumnIndexOrThrow(_stmt, "fieldId")
                val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfValue: Int = getColumnIndexOrThrow(_stmt, "value")
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _result: MutableList<ProfileFieldEntity> = ArrayList<ProfileFieldEntity>()
                while (_stmt.step()) {
                    val _item: ProfileFieldEntity
                    val _tmpUnitId: Long
                    _tmpUnitId = _stmt.getLong(_columnIndexOfUnitId)
                    val _tmpFieldId: Long
                    _tmpFieldId = _stmt.getLong(_columnIndexOfFieldId)
                    val _tmpName: String?
                    if (_stmt.isNull(_columnIndexOfName)) {
                        _tmpName = null
                    } else {
                        _tmpName = _stmt.getText(_columnIndexOfName)
                    }
                    val _tmpValue: String?
                    if (_stmt.isNull(_columnIndexOfValue)) {
                        _tmpValue = null
                    } else {
                        _tmpValue = _stmt.getText(_columnIndexOfValue)
                    }
                    _item = ProfileFieldEntity(_tmpUnitId, _tmpFieldId, _tmpName, _tmpValue)
                    // Copies the row id onto the entity, as done for sensors and parameters.
                    _item.id = _stmt.getLong(_columnIndexOfId)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns all sensors of one unit, mapped like getSensors, in no declared order.
     */
    override fun getSensorsByUnit(unitId: Long): List<SensorEntity> {
        val _sql: String = "SELECT * FROM sensors WHERE unitId = ?"
        return performBlocking(
            database,
            true,
            false,
        ) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // Binds the unit id to the single placeholder before any column is read.
                _stmt.bindLong(_argIndex, unitId)
                val _columnIndexOfUnitId: Int = getColumnIndexOrThrow(_stmt, "unitId")
                val _columnIndexOfSensorId: Int = getColumnIndexOrThrow(_stmt, "sensorId")
                val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
                val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
                val _columnIndexOfMetrics: Int = getColumnIndexOrThrow(_stmt, "metrics")
                val _columnIndexOfSensorFlags: Int = getColumnIndexOrThrow(_stmt, "sensorFlags")
                val _columnIndexOfParameter: Int = getColumnIndexOrThrow(_stmt, "parameter")
                val _columnIndexOfConfiguration: Int = getColumnIndexOrThrow(_stmt, "configuration")
                val _columnIndexOfCreationTime: Int = getColumnIndexOrThrow(_stmt, "creationTime")
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _result: MutableList<SensorEntity> = ArrayList<SensorEntity>()
                while (_stmt.step()) {
                    val _item: SensorEntity
                    val _tmpUnitId: Long
                    _tmpUnitId = _stmt.getLong(_columnIndexOfUnitId)
                    val _tmpSensorId: Long
                    _tmpSensorId = _stmt.getLong(_columnIndexOfSensorId)
                    val _tmpName: String?
                    if (_stmt.isNull(_columnIndexOfName)) {
                        _tmpName = null
                    } else {
                        _tmpName = _stmt.getText(_columnIndexOfName)
                    }
                    val _tmpType: String?
                    if (_stmt.isNull(_columnIndexOfType)) {
                        _tmpType = null
                    } else {
                        _tmpType = _stmt.getText(_columnIndexOfType)
                    }
                    val _tmpDescription: String?
                    if (_stmt.isNull(_columnIndexOfDescription)) {
                        _tmpDescription = null
                    } else {
                        _tmpDescription = _stmt.getText(_columnIndexOfDescription)
                    }
                    val _tmpMetrics: String?
                    if (_stmt.isNull(_columnIndexOfMetrics)) {
                        _tmpMetrics = null
                    } else {
                        _tmpMetrics = _stmt.getText(_columnIndexOfMetrics)
                    }
                    val _tmpSensorFlags: Int?
                    if (_stmt.isNull(_columnIndexOfSensorFlags)) {
                        _tmpSensorFlags = null
                    } else {
                        _tmpSensorFlags = _stmt.getLong(_columnIndexOfSensorFlags).toInt()
                    }
                    val _tmpParameter: String?
                    if (_stmt.isNull(_columnIndexOfParameter)) {
                        _tmpParameter = null
                    } else {
                        _tmpParameter = _stmt.getText(_columnIndexOfParameter)
                    }
                    val _tmpConfiguration: String?
                    if (_stmt.isNull(_columnIndexOfConfiguration)) {
                        _tmpConfiguration = null
                    } else {
                        _tmpConfiguration = _stmt.getText(_columnIndexOfConfiguration)
                    }
                    val _tmpCreationTime: Long?
                    if (_stmt.isNull(_columnIndexOfCreationTime)) {
                        _tmpCreationTime = null
                    } else {
                        _tmpCreationTime = _stmt.getLong(_columnIndexOfCreationTime)
                    }
                    _item = SensorEntity(_tmpUnitId, _tmpSensorId, _tmpName, _tmpType, _tmpDescription,
                        _tmpMetrics, _tmpSensorFlags, _tmpParameter, _tmpConfiguration, _tmpCreationTime)
                    _item.id = _stmt.getLong(_columnIndexOfId)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns the unit with this id, or null when no row matches. Only the first row is read, and
     * position data is not joined.
     */
    override fun getUnit(unitId: Long): UnitEntity? {
        return performBlocking(
            database,
            true,
            false,
        ) { conn ->
            val stmt = conn.prepare("SELECT * FROM units WHERE id = ?")
            var result: UnitEntity?
            try {
                stmt.bindLong(1, unitId)
                val unitIdIdx: Int = getColumnIndexOrThrow(stmt, "id")
                val unitIdx: Int = getColumnIndexOrThrow(stmt, "uid")
                val unitIdx_1: Int = getColumnIndexOrThrow(stmt, "name")
                val unitIdx_2: Int = getColumnIndexOrThrow(stmt, "hardware")
                val unitIdx_3: Int = getColumnIndexOrThrow(stmt, "firstPhoneNumber")
                val unitIdx_4: Int = getColumnIndexOrThrow(stmt, "secondPhoneNumber")
                val unitIdx_5: Int = getColumnIndexOrThrow(stmt, "iconUrl")
                val unitIdx_6: Int = getColumnIndexOrThrow(stmt, "changeIconCounter")
                val unitIdx_7: Int = getColumnIndexOrThrow(stmt, "userAccessLevel")
                val unitIdx_8: Int = getColumnIndexOrThrow(stmt, "measureSystem")
                val unitIdx_9: Int = getColumnIndexOrThrow(stmt, "property")
                val unitIdx_10: Int = getColumnIndexOrThrow(stmt, "mileageCounter")
                val unitIdx_11: Int = getColumnIndexOrThrow(stmt, "engineHoursCounter")
                val unitIdx_12: Int = getColumnIndexOrThrow(stmt, "unitConnectionStatus")
                val unitIdx_13: Int = getColumnIndexOrThrow(stmt, "gprsCounter")
                // One step reads at most one row. A second matching row, if one existed, would be
                // ignored.
                result = if (stmt.step()) {
                    val tmpId: Long = stmt.getLong(unitIdIdx)
                    val tmpUid: String? = if (stmt.isNull(unitIdx)) null else stmt.getText(unitIdx)
                    val tmpName: String? = if (stmt.isNull(unitIdx_1)) null else stmt.getText(unitIdx_1)
                    val tmpHardware: Long? = if (stmt.isNull(unitIdx_2)) null else stmt.getLong(unitIdx_2)
                    val tmpFirstPhoneNumber: String? = if (stmt.isNull(unitIdx_3)) null else stmt.getText(unitIdx_3)
                    val tmpSecondPhoneNumber: String? = if (stmt.isNull(unitIdx_4)) null else stmt.getText(unitIdx_4)
                    val tmpIconUrl: String? = if (stmt.isNull(unitIdx_5)) null else stmt.getText(unitIdx_5)
                    val tmpChangeIconCounter: Int? = if (stmt.isNull(unitIdx_6)) null else stmt.getLong(unitIdx_6).toInt()
                    val tmpUserAccessLevel: Long? = if (stmt.isNull(unitIdx_7)) null else stmt.getLong(unitIdx_7)
                    val tmpMeasureSystem: Int? = if (stmt.isNull(unitIdx_8)) null else stmt.getLong(unitIdx_8).toInt()
                    val _tmpProperty: String? = if (stmt.isNull(unitIdx_9)) null else stmt.getText(unitIdx_9)
                    val tmpProperty: UnitPropertyData? = if (_tmpProperty == null) null else UnitPropertyDataConverter.fromJson(_tmpProperty)
                    val tmpMileageCounter: Long? = if (stmt.isNull(unitIdx_10)) null else stmt.getLong(unitIdx_10)
                    val tmpEngineHoursCounter: Long? = if (stmt.isNull(unitIdx_11)) null else stmt.getLong(unitIdx_11)
                    val tmpUnitConnectionStatus: Int? = if (stmt.isNull(unitIdx_12)) null else stmt.getLong(unitIdx_12).toInt()
                    val tmpGprsCounter: Long? = if (stmt.isNull(unitIdx_13)) null else stmt.getLong(unitIdx_13)
                    UnitEntity(tmpId, tmpUid, tmpName, tmpHardware, tmpFirstPhoneNumber, tmpSecondPhoneNumber, tmpIconUrl, tmpChangeIconCounter, tmpUserAccessLevel, tmpMeasureSystem, tmpProperty, tmpMileageCounter, tmpEngineHoursCounter, tmpUnitConnectionStatus, tmpGprsCounter)
                } else {
                    null
                }
            } finally {
                stmt.close()
            }
            // result is set inside try, and the statement is closed in finally before result is
            // returned.
            result
        }
    }

    /**
     * Returns one unit and its position, or null when the id matches no unit. A unit without a
     * positions row still returns a UnitWithPosition whose position is null.
     */
    override fun getUnitWithPosition(unitId: Long): UnitWithPosition? {
        return performBlocking(
            database,
            true,
            false,
        ) { conn ->
            val stmt = conn.prepare("SELECT units.*, positions.* FROM units LEFT OUTER JOIN positions ON positions.unitId = units.id WHERE id = ? ORDER BY units.name")
            // Only the first row is used, so if several positions rows joined the unit, just one
            // of them is kept.
            var result: UnitWithPosition?
            try {
                stmt.bindLong(1, unitId)
                val unitIdIdx: Int = getColumnIndexOrThrow(stmt, "id")
                val unitIdx: Int = getColumnIndexOrThrow(stmt, "uid")
                val unitIdx_1: Int = getColumnIndexOrThrow(stmt, "name")
                val unitIdx_2: Int = getColumnIndexOrThrow(stmt, "hardware")
                val unitIdx_3: Int = getColumnIndexOrThrow(stmt, "firstPhoneNumber")
                val unitIdx_4: Int = getColumnIndexOrThrow(stmt, "secondPhoneNumber")
                val unitIdx_5: Int = getColumnIndexOrThrow(stmt, "iconUrl")
                val unitIdx_6: Int = getColumnIndexOrThrow(stmt, "changeIconCounter")
                val unitIdx_7: Int = getColumnIndexOrThrow(stmt, "userAccessLevel")
                val unitIdx_8: Int = getColumnIndexOrThrow(stmt, "measureSystem")
                val unitIdx_9: Int = getColumnIndexOrThrow(stmt, "property")
                val unitIdx_10: Int = getColumnIndexOrThrow(stmt, "mileageCounter")
                val unitIdx_11: Int = getColumnIndexOrThrow(stmt, "engineHoursCounter")
                val unitIdx_12: Int = getColumnIndexOrThrow(stmt, "unitConnectionStatus")
                val unitIdx_13: Int = getColumnIndexOrThrow(stmt, "gprsCounter")
                val unitIdx_14: Int = getColumnIndexOrThrow(stmt, "unitId")
                val unitIdx_15: Int = getColumnIndexOrThrow(stmt, "latitude")
                val unitIdx_16: Int = getColumnIndexOrThrow(stmt, "longitude")
                val unitIdx_17: Int = getColumnIndexOrThrow(stmt, "altitude")
                val unitIdx_18: Int = getColumnIndexOrThrow(stmt, "speed")
                val unitIdx_19: Int = getColumnIndexOrThrow(stmt, "course")
                val unitIdx_20: Int = getColumnIndexOrThrow(stmt, "satellitesCount")
                val unitIdx_21: Int = getColumnIndexOrThrow(stmt, "time")
                val unitIdx_22: Int = getColumnIndexOrThrow(stmt, "flag")
                // A false step, meaning no unit has this id, makes result null.
                result = if (stmt.step()) {
                    val tmpId: Long = stmt.getLong(unitIdIdx)
                    val tmpUid: String? = if (stmt.isNull(unitIdx)) null else stmt.getText(unitIdx)
                    val tmpName: String? = if (stmt.isNull(unitIdx_1)) null else stmt.getText(unitIdx_1)
                    val tmpHardware: Long? = if (stmt.isNull(unitIdx_2)) null else stmt.getLong(unitIdx_2)
                    val tmpFirstPhoneNumber: String? = if (stmt.isNull(unitIdx_3)) null else stmt.getText(unitIdx_3)
                    val tmpSecondPhoneNumber: String? = if (stmt.isNull(unitIdx_4)) null else stmt.getText(unitIdx_4)
                    val tmpIconUrl: String? = if (stmt.isNull(unitIdx_5)) null else stmt.getText(unitIdx_5)
                    val tmpChangeIconCounter: Int? = if (stmt.isNull(unitIdx_6)) null else stmt.getLong(unitIdx_6).toInt()
                    val tmpUserAccessLevel: Long? = if (stmt.isNull(unitIdx_7)) null else stmt.getLong(unitIdx_7)
                    val tmpMeasureSystem: Int? = if (stmt.isNull(unitIdx_8)) null else stmt.getLong(unitIdx_8).toInt()
                    val _tmpProperty: String? = if (stmt.isNull(unitIdx_9)) null else stmt.getText(unitIdx_9)
                    val tmpProperty: UnitPropertyData? = if (_tmpProperty == null) null else UnitPropertyDataConverter.fromJson(_tmpProperty)
                    val tmpMileageCounter: Long? = if (stmt.isNull(unitIdx_10)) null else stmt.getLong(unitIdx_10)
                    val tmpEngineHoursCounter: Long? = if (stmt.isNull(unitIdx_11)) null else stmt.getLong(unitIdx_11)
                    val tmpUnitConnectionStatus: Int? = if (stmt.isNull(unitIdx_12)) null else stmt.getLong(unitIdx_12).toInt()
                    val tmpGprsCounter: Long? = if (stmt.isNull(unitIdx_13)) null else stmt.getLong(unitIdx_13)
                    val _tmp_q_unitEntity: UnitEntity = UnitEntity(tmpId, tmpUid, tmpName, tmpHardware, tmpFirstPhoneNumber, tmpSecondPhoneNumber, tmpIconUrl, tmpChangeIconCounter, tmpUserAccessLevel, tmpMeasureSystem, tmpProperty, tmpMileageCounter, tmpEngineHoursCounter, tmpUnitConnectionStatus, tmpGprsCounter)
                    val tmp_q_positionEntity: PositionEntity?
                    if (!(stmt.isNull(unitIdx_14) && stmt.isNull(unitIdx_15) && stmt.isNull(unitIdx_16) && stmt.isNull(unitIdx_17) && stmt.isNull(unitIdx_18) && stmt.isNull(unitIdx_19) && stmt.isNull(unitIdx_20) && stmt.isNull(unitIdx_21) && stmt.isNull(unitIdx_22))) {
                        val tmpUnitId: Long = stmt.getLong(unitIdx_14)
                        val tmpLatitude: Double = stmt.getDouble(unitIdx_15)
                        val tmpLongitude: Double = stmt.getDouble(unitIdx_16)
                        val tmpAltitude: Double = stmt.getDouble(unitIdx_17)
                        val tmpSpeed: Int = stmt.getLong(unitIdx_18).toInt()
                        val tmpCourse: Int = stmt.getLong(unitIdx_19).toInt()
                        val tmpSatellitesCount: Int = stmt.getLong(unitIdx_20).toInt()
                        val tmpTime: Long = stmt.getLong(unitIdx_21)
                        val tmpFlag: Long? = if (stmt.isNull(unitIdx_22)) null else stmt.getLong(unitIdx_22)
                        tmp_q_positionEntity = PositionEntity(tmpUnitId, tmpLatitude, tmpLongitude, tmpAltitude, tmpSpeed, tmpCourse, tmpSatellitesCount, tmpTime, tmpFlag)
                    } else {
                        tmp_q_positionEntity = null
                    }
                    // Built only when a row exists. The position part is null when every positions
                    // column of that row is NULL.
                    UnitWithPosition(_tmp_q_unitEntity, tmp_q_positionEntity)
                } else {
                    null
                }
            } finally {
                stmt.close()
            }
            result
        }
    }

    /**
     * Exposes class-level metadata for the database setup.
     */
    public companion object {
        /**
         * Returns an empty list because no converter instances must be supplied to this DAO; the
         * JSON converters used here are called statically by name.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }

    /**
     * Writes all fifteen unit columns in their listed order, and bind's placeholder numbers must
     * match that list. For example, placeholder 11 is property and 15 is gprsCounter.
     */
    private class UnitInsertAdapter() : EntityInsertAdapter<UnitEntity>() {
        protected override fun createQuery(): String =
            "INSERT OR REPLACE INTO `units` (`id`,`uid`,`name`,`hardware`,`firstPhoneNumber`,`secondPhoneNumber`,`iconUrl`,`changeIconCounter`,`userAccessLevel`,`measureSystem`,`property`,`mileageCounter`,`engineHoursCounter`,`unitConnectionStatus`,`gprsCounter`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        protected override fun bind(statement: SQLiteStatement, entity: UnitEntity) {
            // id is bound as given, without nullif, so an id of 0 is stored as 0.
            statement.bindLong(1, entity.id)
            val _tmpUid: String? = entity.uid
            if (_tmpUid == null) {
                statement.bindNull(2)
            } else {
                statement.bindText(2, _tmpUid)
            }
            val _tmpName: String? = entity.name
            if (_tmpName == null) {
                statement.bindNull(3)
            } else {
                statement.bindText(3, _tmpName)
            }
            val _tmpHardware: Long? = entity.hardware
            if (_tmpHardware == null) {
                statement.bindNull(4)
            } else {
                statement.bindLong(4, _tmpHardware)
            }
            val _tmpFirstPhoneNumber: String? = entity.firstPhoneNumber
            if (_tmpFirstPhoneNumber == null) {
                statement.bindNull(5)
            } else {
                statement.bindText(5, _tmpFirstPhoneNumber)
            }
            val _tmpSecondPhoneNumber: String? = entity.secondPhoneNumber
            if (_tmpSecondPhoneNumber == null) {
                statement.bindNull(6)
            } else {
                statement.bindText(6, _tmpSecondPhoneNumber)
            }
            val _tmpIconUrl: String? = entity.iconUrl
            if (_tmpIconUrl == null) {
                statement.bindNull(7)
            } else {
                statement.bindText(7, _tmpIconUrl)
            }
            val _tmpChangeIconCounter: Int? = entity.changeIconCounter
            if (_tmpChangeIconCounter == null) {
                statement.bindNull(8)
            } else {
                // Int fields are widened to Long for binding; reads narrow them back with toInt.
                statement.bindLong(8, _tmpChangeIconCounter.toLong())
            }
            val _tmpUserAccessLevel: Long? = entity.userAccessLevel
            if (_tmpUserAccessLevel == null) {
                statement.bindNull(9)
            } else {
                statement.bindLong(9, _tmpUserAccessLevel)
            }
            val _tmpMeasureSystem: Int? = entity.measureSystem
            if (_tmpMeasureSystem == null) {
                statement.bindNull(10)
            } else {
                statement.bindLong(10, _tmpMeasureSystem.toLong())
            }
            val _tmpProperty: UnitPropertyData? = entity.property
            // property is serialized with UnitPropertyDataConverter.toJson only when present. A
            // null property binds NULL, and a null result from toJson does the same.
            val _tmp: String? = if (_tmpProperty == null) null else UnitPropertyDataConverter.toJson(_tmpProperty)
            if (_tmp == null) {
                statement.bindNull(11)
            } else {
                statement.bindText(11, _tmp)
            }
            val _tmpMileageCounter: Long? = entity.mileageCounter
            if (_tmpMileageCounter == null) {
                statement.bindNull(12)
            } else {
                statement.bindLong(12, _tmpMileageCounter)
            }
            val _tmpEngineHoursCounter: Long? = entity.engineHoursCounter
            if (_tmpEngineHoursCounter == null) {
                statement.bindNull(13)
            } else {
                statement.bindLong(13, _tmpEngineHoursCounter)
            }
            val _tmpUnitConnectionStatus: Int? = entity.unitConnectionStatus
            if (_tmpUnitConnectionStatus == null) {
                statement.bindNull(14)
            } else {
                statement.bindLong(14, _tmpUnitConnectionStatus.toLong())
            }
            val _tmpGprsCounter: Long? = entity.gprsCounter
            if (_tmpGprsCounter == null) {
                statement.bindNull(15)
            } else {
                statement.bindLong(15, _tmpGprsCounter)
            }
        }
    }

    /**
     * Writes a group's four columns with OR REPLACE, keyed by the entity's id bound into g_id.
     */
    private class GroupInsertAdapter() : EntityInsertAdapter<GroupEntity>() {
        protected override fun createQuery(): String =
            "INSERT OR REPLACE INTO `groups` (`g_id`,`g_name`,`g_icon_url`,`unit_ids`) VALUES (?,?,?,?)"

        protected override fun bind(statement: SQLiteStatement, entity: GroupEntity) {
            statement.bindLong(1, entity.id)
            // name is bound as text without a null check; iconUrl and the encoded unit list may be
            // NULL.
            statement.bindText(2, entity.name)
            val _tmpIconUrl: String? = entity.iconUrl
            if (_tmpIconUrl == null) {
                statement.bindNull(3)
            } else {
                statement.bindText(3, _tmpIconUrl)
            }
            // unitIds always goes through the converter. If the converter returns null, the column
            // receives NULL.
            val _tmpUnitIds: String? = LongListConverter.toJson(entity.unitIds)
            if (_tmpUnitIds == null) {
                statement.bindNull(4)
            } else {
                statement.bindText(4, _tmpUnitIds)
            }
        }
    }

    /**
     * Writes a position's nine columns with OR REPLACE. Every field except flag is non-null on the
     * entity.
     */
    private class PositionInsertAdapter() : EntityInsertAdapter<PositionEntity>() {
        protected override fun createQuery(): String =
            "INSERT OR REPLACE INTO `positions` (`unitId`,`latitude`,`longitude`,`altitude`,`speed`,`course`,`satellitesCount`,`time`,`flag`) VALUES (?,?,?,?,?,?,?,?,?)"

        protected override fun bind(statement: SQLiteStatement, entity: PositionEntity) {
            statement.bindLong(1, entity.unitId)
            statement.bindDouble(2, entity.latitude)
            statement.bindDouble(3, entity.longitude)
            statement.bindDouble(4, entity.altitude)
            // speed, course and satellitesCount are Int on the entity and are widened to Long for
            // binding.
            statement.bindLong(5, entity.speed.toLong())
            statement.bindLong(6, entity.course.toLong())
            statement.bindLong(7, entity.satellitesCount.toLong())
            statement.bindLong(8, entity.time)
            val _tmpFlag: Long? = entity.flag
            if (_tmpFlag == null) {
                statement.bindNull(9)
            } else {
                statement.bindLong(9, _tmpFlag)
            }
        }
    }

    /**
     * OR ABORT makes a conflicting row fail the statement instead of replacing it. id is sixth in
     * the column list, so it is bound at slot 6 through nullif, which turns 0 into NULL.
     */
    private class CommandInsertAdapter() : EntityInsertAdapter<CommandEntity>() {
        protected override fun createQuery(): String =
            "INSERT OR ABORT INTO `commands` (`name`,`command_type`,`params`,`access_level`,`connection_type`,`id`,`unit_id`) VALUES (?,?,?,?,?,nullif(?, 0),?)"

        protected override fun bind(statement: SQLiteStatement, entity: CommandEntity) {
            // name, commandType and params are bound as non-null text; only connectionType may be
            // NULL.
            statement.bindText(1, entity.name)
            statement.bindText(2, entity.commandType)
            statement.bindText(3, entity.params)
            statement.bindLong(4, entity.accessLevel)
            val _tmpConnectionType: String? = entity.connectionType
            if (_tmpConnectionType == null) {
                statement.bindNull(5)
            } else {
                statement.bindText(5, _tmpConnectionType)
            }
            // Slot 6 is id, inside nullif, and slot 7 is unit_id, the column deleteUnit filters
            // on.
            statement.bindLong(6, entity.id)
            statement.bindLong(7, entity.unitId)
        }
    }

    /**
     * id is the last column, bound at slot 5 through nullif. A new field built with id 0 is
     * written with a NULL id, while a field read back from getProfileFields keeps its stored id
     * and replaces its own row.
     */
    private class ProfileFieldInsertAdapter() : EntityInsertAdapter<ProfileFieldEntity>() {
        protected override fun createQuery(): String =
            "INSERT OR REPLACE INTO `profileFields` (`unitId`,`fieldId`,`name`,`value`,`id`) VALUES (?,?,?,?,nullif(?, 0))"

        protected override fun bind(statement: SQLiteStatement, entity: ProfileFieldEntity) {
            statement.bindLong(1, entity.unitId)
            statement.bindLong(2, entity.fieldId)
            val _tmpName: String? = entity.name
            if (_tmpName == null) {
                statement.bindNull(3)
            } else {
                statement.bindText(3, _tmpName)
            }
            val _tmpValue: String? = entity.value
            if (_tmpValue == null) {
                statement.bindNull(4)
            } else {
                statement.bindText(4, _tmpValue)
            }
            // The id goes last, matching the column list. Moving it would shift every earlier
            // slot.
            statement.bindLong(5, entity.id)
        }
    }

    /**
     * Writes parameters with OR REPLACE. All four data fields are non-null, and the id at slot 5
     * passes through nullif.
     */
    private class ParameterInsertAdapter() : EntityInsertAdapter<ParameterEntity>() {
        protected override fun createQuery(): String =
            "INSERT OR REPLACE INTO `parameters` (`unitId`,`name`,`value`,`time`,`id`) VALUES (?,?,?,?,nullif(?, 0))"

        protected override fun bind(statement: SQLiteStatement, entity: ParameterEntity) {
            statement.bindLong(1, entity.unitId)
            statement.bindText(2, entity.name)
            // value is bound as text; getParameters reads it back as non-null text.
            statement.bindText(3, entity.value)
            statement.bindLong(4, entity.time)
            statement.bindLong(5, entity.id)
        }
    }

    /**
     * Writes the eleven sensors columns with OR REPLACE. Every descriptive field may be NULL,
     * while unitId, sensorId and id are always bound as numbers.
     */
    private class SensorInsertAdapter() : EntityInsertAdapter<SensorEntity>() {
        protected override fun createQuery(): String =
            "INSERT OR REPLACE INTO `sensors` (`unitId`,`sensorId`,`name`,`type`,`description`,`metrics`,`sensorFlags`,`parameter`,`configuration`,`creationTime`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,nullif(?, 0))"

        protected override fun bind(statement: SQLiteStatement, entity: SensorEntity) {
            statement.bindLong(1, entity.unitId)
            statement.bindLong(2, entity.sensorId)
            val _tmpName: String? = entity.name
            if (_tmpName == null) {
                statement.bindNull(3)
            } else {
                statement.bindText(3, _tmpName)
            }
            val _tmpType: String? = entity.type
            if (_tmpType == null) {
                statement.bindNull(4)
            } else {
                statement.bindText(4, _tmpType)
            }
            val _tmpDescription: String? = entity.description
            if (_tmpDescription == null) {
                statement.bindNull(5)
            } else {
                statement.bindText(5, _tmpDescription)
            }
            val _tmpMetrics: String? = entity.metrics
            if (_tmpMetrics == null) {
                statement.bindNull(6)
            } else {
                statement.bindText(6, _tmpMetrics)
            }
            val _tmpSensorFlags: Int? = entity.sensorFlags
            if (_tmpSensorFlags == null) {
                statement.bindNull(7)
            } else {
                // sensorFlags is widened from Int to Long only when present; otherwise it binds
                // NULL.
                statement.bindLong(7, _tmpSensorFlags.toLong())
            }
            val _tmpParameter: String? = entity.parameter
            if (_tmpParameter == null) {
                statement.bindNull(8)
            } else {
                statement.bindText(8, _tmpParameter)
            }
            val _tmpConfiguration: String? = entity.configuration
            if (_tmpConfiguration == null) {
                statement.bindNull(9)
            } else {
                statement.bindText(9, _tmpConfiguration)
            }
            val _tmpCreationTime: Long? = entity.creationTime
            if (_tmpCreationTime == null) {
                statement.bindNull(10)
            } else {
                statement.bindLong(10, _tmpCreationTime)
            }
            // Slot 11 is the id, last in the column list. Reordering those columns requires
            // renumbering every bind call in this method.
            statement.bindLong(11, entity.id)
        }
    }

    /**
     * Builds a DELETE keyed only on id. Every other field of the entity is ignored when binding.
     */
    private class UnitDeleteAdapter() : EntityDeleteOrUpdateAdapter<UnitEntity>() {
        protected override fun createQuery(): String = "DELETE FROM `units` WHERE `id` = ?"

        protected override fun bind(statement: SQLiteStatement, entity: UnitEntity) {
            // The entity id fills the single placeholder of the DELETE.
            statement.bindLong(1, entity.id)
        }
    }
}
