/*
 * Stores and reads geofences, geofence details and geofence groups in three SQLite tables through
 * Room's connection API. Each public method passes a private helper to performBlocking, which runs
 * it on the calling thread and blocks until it returns. Reads are opened read-only and outside a
 * transaction, while inserts and deletes run in a write transaction. Inserts go through three
 * nested EntityInsertAdapter subclasses that bind entity fields to the numbered placeholders of an
 * INSERT OR REPLACE statement. The query helpers turn result columns back into entities by column
 * name, and every helper closes its own statement in a finally block.
 */
package app.geofence3

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

import com.jalberix.wialon.local.database.converter.LongListConverter
import com.jalberix.wialon.local.database.geofences.GeoFenceDetailsEntity
import com.jalberix.wialon.local.database.geofences.GeoFenceEntity
import com.jalberix.wialon.local.database.geofences.GeoFencesGroupEntity

/**
 * Holds the database and one insert adapter per entity type. The adapters are created once with
 * the DAO and reused by every insert call.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "REDUNDANT_PROJECTION")
internal class GeoFenceDaoImpl(
    private val __db: RoomDatabase,
) : GeoFenceDao() {
    private val __insertAdapterOfGeoFenceEntity: EntityInsertAdapter<GeoFenceEntity> =
        GeoFenceInsertAdapter()

    /**
     * Both the single-row and the list insert paths for details use this adapter, so they write
     * the same columns in the same order.
     */
    private val __insertAdapterOfGeoFenceDetailsEntity: EntityInsertAdapter<GeoFenceDetailsEntity> =
        GeoFenceDetailsInsertAdapter()

    private val __insertAdapterOfGeoFencesGroupEntity: EntityInsertAdapter<GeoFencesGroupEntity> =
        GeoFencesGroupInsertAdapter()

    /**
     * This DELETE names only the geofences table. clearGeoFenceDetails and clearGeoFenceGroups
     * empty the other two tables.
     */
    public override fun clearGeoFences() {
        // The arguments mean not read-only and in a transaction, so the delete either completes or
        // is rolled back as a whole.
        performBlocking(__db, false, true) {
            runDeleteGeoFences("DELETE FROM geofences", it)
        }
    }

    public override fun clearGeoFenceDetails() {
        performBlocking(__db, false, true) {
            runDeleteDetails("DELETE FROM geofences_details", it)
        }
    }

    public override fun clearGeoFenceGroups() {
        performBlocking(__db, false, true) {
            runDeleteGroups("DELETE FROM geofences_groups", it)
        }
    }

    /**
     * The SQL puts geofenceId first, so geofenceId is passed ahead of resourceId even though this
     * method takes them in the other order. It returns null when no row matches, and only the
     * first row when several match.
     */
    public override fun getGeoFenceDetails(
        resourceId: Long,
        geofenceId: Long,
    ): GeoFenceDetailsEntity? {
        // Opened read-only and outside a transaction, since it only selects.
        val _status = performBlocking(__db, true, false) {
            queryDetail("SELECT * FROM geofences_details WHERE (geofenceId = ? AND resourceId=?)",
                    geofenceId, resourceId, it)
        }
        return _status
    }

    /**
     * Returns every row in the order SQLite yields it, because there is no ORDER BY. An empty
     * table gives an empty list.
     */
    public override fun getGeoFences(): List<GeoFenceEntity> {
        val _status = performBlocking(__db, true, false) {
            queryGeoFences("SELECT * FROM geofences", it)
        }
        return _status
    }

    /**
     * Same pattern as getGeoFences, with each row's geoFences column decoded back into a list of
     * ids.
     */
    public override fun getGeoFenceGroups(): List<GeoFencesGroupEntity> {
        val _status = performBlocking(__db, true, false) {
            queryGroups("SELECT * FROM geofences_groups", it)
        }
        return _status
    }

    /**
     * The whole list is written in one transaction, so a failure on any entity rolls back the rows
     * written before it. A row that clashes with an existing unique key is replaced, and an empty
     * list writes nothing.
     */
    public override fun insertGeoFences(geoFences: List<GeoFenceEntity>) {
        performBlocking(__db, false, true) {
            insertGeoFencesTx(geoFences, it)
        }
    }

    public override fun insertGeoFenceGroups(geoFencesGroups: List<GeoFencesGroupEntity>) {
        performBlocking(__db, false, true) {
            insertGroupsTx(geoFencesGroups, it)
        }
    }

    /**
     * Removes only rows where both geofenceId and resourceId match. When no row matches, nothing
     * changes and no error is raised.
     */
    public override fun deleteGeoFence(geofenceId: Long, resourceId: Long) {
        performBlocking(__db, false, true) {
            deleteGeoFenceTx("DELETE FROM geofences WHERE (geofenceId = ? AND resourceId=?)",
                    geofenceId, resourceId, it)
        }
    }

    /**
     * Same as deleteGeoFence, matching on the group id together with resourceId.
     */
    public override fun deleteGeoFenceGroup(geoFencesGroupId: Long, resourceId: Long) {
        performBlocking(__db, false, true) {
            deleteGroupTx("DELETE FROM geofences_groups WHERE (geoFencesGroupId = ? AND resourceId=?)",
                    geoFencesGroupId, resourceId, it)
        }
    }

    /**
     * Writes a single details row in its own transaction through the same adapter as the list
     * path.
     */
    public override fun insertGeoFenceDetails(details: GeoFenceDetailsEntity) {
        performBlocking(__db, false, true) {
            insertDetailTx(details, it)
        }
    }

    /**
     * One transaction for the whole list, so one failing entity rolls back the entire batch.
     */
    public override fun insertGeoFenceDetailsList(details: List<GeoFenceDetailsEntity>) {
        performBlocking(__db, false, true) {
            insertDetailsTx(details, it)
        }
    }

    /**
     * Runs on the connection that performBlocking supplies, inside the transaction the caller
     * opened.
     */
    private fun insertGeoFencesTx(geoFences: List<GeoFenceEntity>, _connection: SQLiteConnection) {
        __insertAdapterOfGeoFenceEntity.insert(_connection, geoFences)
    }

    private fun insertGroupsTx(groups: List<GeoFencesGroupEntity>, _connection: SQLiteConnection) {
        __insertAdapterOfGeoFencesGroupEntity.insert(_connection, groups)
    }

    private fun insertDetailsTx(details: List<GeoFenceDetailsEntity>, _connection: SQLiteConnection) {
        __insertAdapterOfGeoFenceDetailsEntity.insert(_connection, details)
    }

    /**
     * Single-entity overload of the same adapter call used by insertDetailsTx.
     */
    private fun insertDetailTx(details: GeoFenceDetailsEntity, _connection: SQLiteConnection) {
        __insertAdapterOfGeoFenceDetailsEntity.insert(_connection, details)
    }

    /**
     * Binds a GeoFenceEntity to the 14 placeholders. The index order in bind must match the column
     * list in createQuery, or values land in the wrong columns.
     */
    internal class GeoFenceInsertAdapter : EntityInsertAdapter<GeoFenceEntity>() {
        /**
         * INSERT OR REPLACE deletes any existing row that conflicts on a unique key and then
         * inserts the new one. nullif(?, 0) stores NULL instead of an id of 0: an entity with id 0
         * writes NULL into id, while id 42 is stored as 42.
         */
        protected override fun createQuery(): String =
            "INSERT OR REPLACE INTO `geofences` (`resourceId`,`geofenceId`,`name`,`icon`,`description`,`type`,`minX`,`minY`,`maxX`,`maxY`,`centerX`,`centerY`,`hasDetails`,`id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0))"

        /**
         * Non-null fields are bound directly; each nullable field is bound as SQL NULL when
         * absent, so queryGeoFences can read it back as null.
         */
        protected override fun bind(statement: SQLiteStatement, entity: GeoFenceEntity) {
            statement.bindLong(1, entity.resourceId)
            statement.bindLong(2, entity.geofenceId)
            statement.bindText(3, entity.name)
            val _tmpIcon: String? = entity.icon
            if (_tmpIcon == null) {
                statement.bindNull(4)
            } else {
                statement.bindText(4, _tmpIcon)
            }
            val _tmpDescription: String? = entity.description
            if (_tmpDescription == null) {
                statement.bindNull(5)
            } else {
                statement.bindText(5, _tmpDescription)
            }
            // The Int is widened to Long because SQLite binds all integers as 64-bit values.
            // queryGeoFences narrows it again with toInt.
            val _tmpType: Int? = entity.type
            if (_tmpType == null) {
                statement.bindNull(6)
            } else {
                statement.bindLong(6, _tmpType.toLong())
            }
            val _tmpMinX: Double? = entity.minX
            if (_tmpMinX == null) {
                statement.bindNull(7)
            } else {
                statement.bindDouble(7, _tmpMinX)
            }
            val _tmpMinY: Double? = entity.minY
            if (_tmpMinY == null) {
                statement.bindNull(8)
            } else {
                statement.bindDouble(8, _tmpMinY)
            }
            val _tmpMaxX: Double? = entity.maxX
            if (_tmpMaxX == null) {
                statement.bindNull(9)
            } else {
                statement.bindDouble(9, _tmpMaxX)
            }
            val _tmpMaxY: Double? = entity.maxY
            if (_tmpMaxY == null) {
                statement.bindNull(10)
            } else {
                statement.bindDouble(10, _tmpMaxY)
            }
            val _tmpCenterX: Double? = entity.centerX
            if (_tmpCenterX == null) {
                statement.bindNull(11)
            } else {
                statement.bindDouble(11, _tmpCenterX)
            }
            val _tmpCenterY: Double? = entity.centerY
            if (_tmpCenterY == null) {
                statement.bindNull(12)
            } else {
                statement.bindDouble(12, _tmpCenterY)
            }
            // The Boolean is stored as 1 or 0, and queryGeoFences treats any non-zero value as
            // true.
            val _tmp: Int = if (entity.hasDetails) 1 else 0
            statement.bindLong(13, _tmp.toLong())
            // Bound last so that it feeds the nullif placeholder at position 14.
            statement.bindLong(14, entity.id)
        }
    }

    /**
     * Binds a GeoFencesGroupEntity to 6 placeholders, using the same replace rule and the same
     * 0-to-NULL id rule as the geofence adapter.
     */
    internal class GeoFencesGroupInsertAdapter : EntityInsertAdapter<GeoFencesGroupEntity>() {
        protected override fun createQuery(): String =
            "INSERT OR REPLACE INTO `geofences_groups` (`geoFencesGroupId`,`resourceId`,`name`,`description`,`geoFences`,`id`) VALUES (?,?,?,?,?,nullif(?, 0))"

        protected override fun bind(statement: SQLiteStatement, entity: GeoFencesGroupEntity) {
            statement.bindLong(1, entity.geoFencesGroupId)
            statement.bindLong(2, entity.resourceId)
            statement.bindText(3, entity.name)
            val _tmpDescription: String? = entity.description
            if (_tmpDescription == null) {
                statement.bindNull(4)
            } else {
                statement.bindText(4, _tmpDescription)
            }
            // The id list is stored as the text that LongListConverter.toJson returns, or as SQL
            // NULL when that is null. queryGroups passes the column back through
            // LongListConverter.fromJson.
            val _tmp: String? = LongListConverter.toJson(entity.geoFences)
            if (_tmp == null) {
                statement.bindNull(5)
            } else {
                statement.bindText(5, _tmp)
            }
            statement.bindLong(6, entity.id)
        }
    }

    /**
     * Binds a GeoFenceDetailsEntity to 9 placeholders, with id at the last position wrapped in
     * nullif.
     */
    internal class GeoFenceDetailsInsertAdapter : EntityInsertAdapter<GeoFenceDetailsEntity>() {
        protected override fun createQuery(): String =
            "INSERT OR REPLACE INTO `geofences_details` (`resourceId`,`geofenceId`,`name`,`color`,`area`,`minVisibleZoom`,`maxVisibleZoom`,`perimeter`,`id`) VALUES (?,?,?,?,?,?,?,?,nullif(?, 0))"

        protected override fun bind(statement: SQLiteStatement, entity: GeoFenceDetailsEntity) {
            statement.bindLong(1, entity.resourceId)
            statement.bindLong(2, entity.geofenceId)
            statement.bindText(3, entity.name)
            // Color is stored as a 64-bit integer and narrowed back to Int when read in
            // queryDetail.
            val _tmpColor: Int? = entity.color
            if (_tmpColor == null) {
                statement.bindNull(4)
            } else {
                statement.bindLong(4, _tmpColor.toLong())
            }
            val _tmpArea: Double? = entity.area
            if (_tmpArea == null) {
                statement.bindNull(5)
            } else {
                statement.bindDouble(5, _tmpArea)
            }
            val _tmpMinVisibleZoom: Int? = entity.minVisibleZoom
            if (_tmpMinVisibleZoom == null) {
                statement.bindNull(6)
            } else {
                statement.bindLong(6, _tmpMinVisibleZoom.toLong())
            }
            val _tmpMaxVisibleZoom: Int? = entity.maxVisibleZoom
            if (_tmpMaxVisibleZoom == null) {
                statement.bindNull(7)
            } else {
                statement.bindLong(7, _tmpMaxVisibleZoom.toLong())
            }
            val _tmpPerimeter: Double? = entity.perimeter
            if (_tmpPerimeter == null) {
                statement.bindNull(8)
            } else {
                statement.bindDouble(8, _tmpPerimeter)
            }
            // Position 9 is the nullif placeholder, so an id of 0 is stored as NULL.
            statement.bindLong(9, entity.id)
        }
    }

    /**
     * Prepares the given SQL, steps once to execute it, and closes the statement even if step
     * throws. The two helpers below follow the same steps for the other tables.
     */
    private fun runDeleteGeoFences(query: String, _connection: SQLiteConnection) {
        val _stmt: SQLiteStatement = _connection.prepare(query)
        try {
            // A DELETE yields no rows, so a single step runs it to completion.
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    private fun runDeleteDetails(query: String, _connection: SQLiteConnection) {
        val _stmt: SQLiteStatement = _connection.prepare(query)
        try {
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    private fun runDeleteGroups(query: String, _connection: SQLiteConnection) {
        val _stmt: SQLiteStatement = _connection.prepare(query)
        try {
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    /**
     * Every column index is resolved once, before any row is read. getColumnIndexOrThrow throws if
     * the result lacks a column, so a renamed column fails here rather than mid-loop.
     */
    private fun queryGeoFences(query: String, _connection: SQLiteConnection): List<GeoFenceEntity> {
        val _stmt: SQLiteStatement = _connection.prepare(query)
        try {
            val _columnIndexOfResourceId: Int = getColumnIndexOrThrow(_stmt, "resourceId")
            val _columnIndexOfGeofenceId: Int = getColumnIndexOrThrow(_stmt, "geofenceId")
            val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
            val _columnIndexOfIcon: Int = getColumnIndexOrThrow(_stmt, "icon")
            val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
            val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
            val _columnIndexOfMinX: Int = getColumnIndexOrThrow(_stmt, "minX")
            val _columnIndexOfMinY: Int = getColumnIndexOrThrow(_stmt, "minY")
            val _columnIndexOfMaxX: Int = getColumnIndexOrThrow(_stmt, "maxX")
            val _columnIndexOfMaxY: Int = getColumnIndexOrThrow(_stmt, "maxY")
            val _columnIndexOfCenterX: Int = getColumnIndexOrThrow(_stmt, "centerX")
            val _columnIndexOfCenterY: Int = getColumnIndexOrThrow(_stmt, "centerY")
            val _columnIndexOfHasDetails: Int = getColumnIndexOrThrow(_stmt, "hasDetails")
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            val _result: MutableList<GeoFenceEntity> = mutableListOf()
            // step returns false once the rows are used up, which ends the loop. With no rows the
            // loop body never runs and an empty list is returned.
            while (_stmt.step()) {
                val _tmpResourceId: Long
                _tmpResourceId = _stmt.getLong(_columnIndexOfResourceId)
                val _tmpGeofenceId: Long
                _tmpGeofenceId = _stmt.getLong(_columnIndexOfGeofenceId)
                val _tmpName: String
                _tmpName = _stmt.getText(_columnIndexOfName)
                val _tmpIcon: String?
                if (_stmt.isNull(_columnIndexOfIcon)) {
                    _tmpIcon = null
                } else {
                    _tmpIcon = _stmt.getText(_columnIndexOfIcon)
                }
                val _tmpDescription: String?
                if (_stmt.isNull(_columnIndexOfDescription)) {
                    _tmpDescription = null
                } else {
                    _tmpDescription = _stmt.getText(_columnIndexOfDescription)
                }
                val _tmpType: Int?
                if (_stmt.isNull(_columnIndexOfType)) {
                    _tmpType = null
                } else {
                    // The stored 64-bit integer is narrowed to Int with toInt.
                    _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
                }
                val _tmpMinX: Double?
                if (_stmt.isNull(_columnIndexOfMinX)) {
                    _tmpMinX = null
                } else {
                    _tmpMinX = _stmt.getDouble(_columnIndexOfMinX)
                }
                val _tmpMinY: Double?
                if (_stmt.isNull(_columnIndexOfMinY)) {
                    _tmpMinY = null
                } else {
                    _tmpMinY = _stmt.getDouble(_columnIndexOfMinY)
                }
                val _tmpMaxX: Double?
                if (_stmt.isNull(_columnIndexOfMaxX)) {
                    _tmpMaxX = null
                } else {
                    _tmpMaxX = _stmt.getDouble(_columnIndexOfMaxX)
                }
                val _tmpMaxY: Double?
                if (_stmt.isNull(_columnIndexOfMaxY)) {
                    _tmpMaxY = null
                } else {
                    _tmpMaxY = _stmt.getDouble(_columnIndexOfMaxY)
                }
                val _tmpCenterX: Double?
                if (_stmt.isNull(_columnIndexOfCenterX)) {
                    _tmpCenterX = null
                } else {
                    _tmpCenterX = _stmt.getDouble(_columnIndexOfCenterX)
                }
                val _tmpCenterY: Double?
                if (_stmt.isNull(_columnIndexOfCenterY)) {
                    _tmpCenterY = null
                } else {
                    _tmpCenterY = _stmt.getDouble(_columnIndexOfCenterY)
                }
                val _tmpHasDetails: Boolean
                val _tmp: Int
                _tmp = _stmt.getLong(_columnIndexOfHasDetails).toInt()
                // Any non-zero value counts as true. For example, a stored 1 gives true and a
                // stored 0 gives false.
                _tmpHasDetails = _tmp != 0
                val _item: GeoFenceEntity = GeoFenceEntity(_tmpResourceId, _tmpGeofenceId, _tmpName,
                        _tmpIcon, _tmpDescription, _tmpType, _tmpMinX, _tmpMinY, _tmpMaxX, _tmpMaxY,
                        _tmpCenterX, _tmpCenterY, _tmpHasDetails)
                // id is not a constructor parameter, so it is set on the entity after
                // construction.
                _item.id = _stmt.getLong(_columnIndexOfId)
                _result.add(_item)
            }
            return _result
        } finally {
            _stmt.close()
        }
    }

    /**
     * Same flow as queryGeoFences, over the groups table's six columns.
     */
    private fun queryGroups(query: String, _connection: SQLiteConnection): List<GeoFencesGroupEntity> {
        val _stmt: SQLiteStatement = _connection.prepare(query)
        try {
            val _columnIndexOfGeoFencesGroupId: Int = getColumnIndexOrThrow(_stmt, "geoFencesGroupId")
            val _columnIndexOfResourceId: Int = getColumnIndexOrThrow(_stmt, "resourceId")
            val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
            val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
            val _columnIndexOfGeoFences: Int = getColumnIndexOrThrow(_stmt, "geoFences")
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            val _result: MutableList<GeoFencesGroupEntity> = mutableListOf()
            while (_stmt.step()) {
                val _tmpGeoFencesGroupId: Long
                _tmpGeoFencesGroupId = _stmt.getLong(_columnIndexOfGeoFencesGroupId)
                val _tmpResourceId: Long
                _tmpResourceId = _stmt.getLong(_columnIndexOfResourceId)
                val _tmpName: String
                _tmpName = _stmt.getText(_columnIndexOfName)
                val _tmpDescription: String?
                if (_stmt.isNull(_columnIndexOfDescription)) {
                    _tmpDescription = null
                } else {
                    _tmpDescription = _stmt.getText(_columnIndexOfDescription)
                }
                val _tmpGeoFences: List<Long>
                val _tmp: String?
                if (_stmt.isNull(_columnIndexOfGeoFences)) {
                    _tmp = null
                } else {
                    _tmp = _stmt.getText(_columnIndexOfGeoFences)
                }
                // fromJson receives the column text, or null for SQL NULL. Its result is used
                // directly as the entity's non-null geoFences list.
                _tmpGeoFences = LongListConverter.fromJson(_tmp)
                val _item: GeoFencesGroupEntity = GeoFencesGroupEntity(_tmpGeoFencesGroupId,
                        _tmpResourceId, _tmpName, _tmpDescription, _tmpGeoFences)
                _item.id = _stmt.getLong(_columnIndexOfId)
                _result.add(_item)
            }
            return _result
        } finally {
            _stmt.close()
        }
    }

    /**
     * geofenceId is bound to placeholder 1 and resourceId to placeholder 2, matching the order of
     * the WHERE clause.
     */
    private fun queryDetail(
        query: String,
        geofenceId: Long,
        resourceId: Long,
        _connection: SQLiteConnection,
    ): GeoFenceDetailsEntity? {
        val _stmt: SQLiteStatement = _connection.prepare(query)
        try {
            var _argIndex: Int = 1
            _stmt.bindLong(_argIndex, geofenceId)
            _argIndex = 2
            _stmt.bindLong(_argIndex, resourceId)
            val _columnIndexOfResourceId: Int = getColumnIndexOrThrow(_stmt, "resourceId")
            val _columnIndexOfGeofenceId: Int = getColumnIndexOrThrow(_stmt, "geofenceId")
            val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
            val _columnIndexOfColor: Int = getColumnIndexOrThrow(_stmt, "color")
            val _columnIndexOfArea: Int = getColumnIndexOrThrow(_stmt, "area")
            val _columnIndexOfMinVisibleZoom: Int = getColumnIndexOrThrow(_stmt, "minVisibleZoom")
            val _columnIndexOfMaxVisibleZoom: Int = getColumnIndexOrThrow(_stmt, "maxVisibleZoom")
            val _columnIndexOfPerimeter: Int = getColumnIndexOrThrow(_stmt, "perimeter")
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            val _result: GeoFenceDetailsEntity?
            if (_stmt.step()) {
                val _tmpResourceId: Long
                _tmpResourceId = _stmt.getLong(_columnIndexOfResourceId)
                val _tmpGeofenceId: Long
                _tmpGeofenceId = _stmt.getLong(_columnIndexOfGeofenceId)
                val _tmpName: String
                _tmpName = _stmt.getText(_columnIndexOfName)
                val _tmpColor: Int?
                if (_stmt.isNull(_columnIndexOfColor)) {
                    _tmpColor = null
                } else {
                    _tmpColor = _stmt.getLong(_columnIndexOfColor).toInt()
                }
                val _tmpArea: Double?
                if (_stmt.isNull(_columnIndexOfArea)) {
                    _tmpArea = null
                } else {
                    _tmpArea = _stmt.getDouble(_columnIndexOfArea)
                }
                val _tmpMinVisibleZoom: Int?
                if (_stmt.isNull(_columnIndexOfMinVisibleZoom)) {
                    _tmpMinVisibleZoom = null
                } else {
                    _tmpMinVisibleZoom = _stmt.getLong(_columnIndexOfMinVisibleZoom).toInt()
                }
                val _tmpMaxVisibleZoom: Int?
                if (_stmt.isNull(_columnIndexOfMaxVisibleZoom)) {
                    _tmpMaxVisibleZoom = null
                } else {
                    _tmpMaxVisibleZoom = _stmt.getLong(_columnIndexOfMaxVisibleZoom).toInt()
                }
                val _tmpPerimeter: Double?
                if (_stmt.isNull(_columnIndexOfPerimeter)) {
                    _tmpPerimeter = null
                } else {
                    _tmpPerimeter = _stmt.getDouble(_columnIndexOfPerimeter)
                }
                _result = GeoFenceDetailsEntity(_tmpResourceId, _tmpGeofenceId, _tmpName, _tmpColor,
                    _tmpArea, _tmpMinVisibleZoom, _tmpMaxVisibleZoom, _tmpPerimeter)
                // Set after construction because id is not a constructor parameter.
                _result.id = _stmt.getLong(_columnIndexOfId)
            } else {
                _result = null
            }
            return _result
        } finally {
            _stmt.close()
        }
    }

    /**
     * Binds the two ids in placeholder order, then steps once to run the DELETE.
     */
    private fun deleteGeoFenceTx(
        query: String,
        geofenceId: Long,
        resourceId: Long,
        _connection: SQLiteConnection,
    ) {
        val _stmt: SQLiteStatement = _connection.prepare(query)
        try {
            var _argIndex: Int = 1
            _stmt.bindLong(_argIndex, geofenceId)
            _argIndex = 2
            _stmt.bindLong(_argIndex, resourceId)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    /**
     * Same as deleteGeoFenceTx, with the group id in placeholder 1.
     */
    private fun deleteGroupTx(
        query: String,
        geoFencesGroupId: Long,
        resourceId: Long,
        _connection: SQLiteConnection,
    ) {
        val _stmt: SQLiteStatement = _connection.prepare(query)
        try {
            var _argIndex: Int = 1
            _stmt.bindLong(_argIndex, geoFencesGroupId)
            _argIndex = 2
            _stmt.bindLong(_argIndex, resourceId)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    /**
     * Returns no converter classes: LongListConverter is called directly in the group adapter and
     * in queryGroups, not supplied as a converter instance.
     */
    public companion object {
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
