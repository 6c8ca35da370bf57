package app.monitoring2

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.jalberix.wialon.local.session.MonitoringEntity
import java.util.ArrayList
import kotlin.reflect.KClass

/**
 * DAO providing access to monitoring data stored in the local database.
 *
 * This DAO abstracts database operations for storing and retrieving
 * unit and their associated group mappings, including filters for
 * hosted, non-hosted, and ungrouped entities.
 */
class MonitoringDao(database: RoomDatabase) : MonitoringUpdater() {

    /**
     * The underlying database instance.
     */
    private val database = database

    /**
     * Insert adapter for inserting or replacing `MonitoringEntity` records.
     */
    private val insertAdapter = MonitoringInsertAdapter()

    /**
     * The bind order in bind() must match the column order in the INSERT statement.
     */
    private class MonitoringInsertAdapter : EntityInsertAdapter<MonitoringEntity>() {
        protected override fun createQuery(): String {
            // nullif(?, 0) turns an id of 0 into NULL, so new entities are not all inserted under
            // key 0. A nonzero id replaces the row with that key.
            return "INSERT OR REPLACE INTO `monitoring` (`unit_id`,`is_hosting`,`group_id`,`is_unit_update`,`id`) VALUES (?,?,?,?,nullif(?, 0))"
        }

        protected override fun bind(statement: SQLiteStatement, entity: MonitoringEntity) {
            // Bind indexes are 1-based. Booleans are stored as 1 or 0, which the readers turn back
            // into true when the value is nonzero.
            statement.bindLong(1, entity.unitId)
            statement.bindLong(2, if (entity.isHosting) 1L else 0L)
            val groupId = entity.groupId
            // Null group ids go through bindNull(3) instead of bindLong. This keeps ungrouped rows apart in the
            // group_id IS NULL / IS NOT NULL filters.
            if (groupId == null) {
                statement.bindNull(3)
            } else {
                statement.bindLong(3, groupId)
            }
            statement.bindLong(4, if (entity.isUnitUpdate) 1L else 0L)
            statement.bindLong(5, entity.id)
        }
    }

    /**
     * Deletes all monitoring records from the database.
     */
    public override fun clearAll() {
        // Writes here pass (false, true) to performBlocking and reads pass (true, false). Keep that
        // pairing in new methods.
        performBlocking(this.database, false, true) { it: SQLiteConnection ->
            val _stmt = it.prepare("DELETE FROM monitoring")
            // The finally block closes the statement even when execution throws.
            try {
                _stmt.step()
            } finally {
                _stmt.close()
            }
            Unit
        }
    }

    /**
     * Deletes all records with the given hosting flag that belong to a group.
     *
     * @param isHosting The hosting flag to match.
     */
    public override fun clearHostedWithGroup(isHosting: Boolean) {
        performBlocking(this.database, false, true) { it: SQLiteConnection ->
            val _stmt = it.prepare("DELETE FROM monitoring WHERE is_hosting = ? AND group_id IS NOT NULL")
            val _tmp = if (isHosting) 1L else 0L
            try {
                _stmt.bindLong(1, _tmp)
                _stmt.step()
            } finally {
                _stmt.close()
            }
            Unit
        }
    }

    /**
     * Deletes all ungrouped records based on update status.
     *
     * @param isHosting The hosting flag to match.
     * @param isUnitUpdate The unit-update flag to match.
     */
    public override fun clearUngrouped(isHosting: Boolean, isUnitUpdate: Boolean) {
        performBlocking(this.database, false, true) { it: SQLiteConnection ->
            val _stmt =
                it.prepare("DELETE FROM monitoring WHERE is_hosting = ? AND group_id IS NULL AND is_unit_update IS ?")
            val _tmp = if (isHosting) 1L else 0L
            try {
                _stmt.bindLong(1, _tmp)
                val _tmp_1 = if (isUnitUpdate) 1L else 0L
                _stmt.bindLong(2, _tmp_1)
                _stmt.step()
            } finally {
                _stmt.close()
            }
            Unit
        }
    }

    /**
     * Returns unique group ids for hosted or non-hosted records.
     *
     * @param isHosting Whether to return hosted or non-hosted groups.
     * @return A list of distinct group ids.
     */
    public override fun loadGroupIds(isHosting: Boolean): List<Long> {
        return performBlocking(this.database, true, false) { it: SQLiteConnection ->
            val _stmt =
                it.prepare("SELECT group_id FROM monitoring WHERE is_hosting = ? AND group_id IS NOT NULL GROUP BY group_id")
            val _tmp = if (isHosting) 1L else 0L
            try {
                _stmt.bindLong(1, _tmp)
                val _result = ArrayList<Long>()
                while (_stmt.step()) {
                    val _item: Long
                    _item = _stmt.getLong(0)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns unit ids that are linked to a group, skipping the -1 placeholder.
     *
     * @param isHosting Whether to return hosted or non-hosted data.
     * @return A list of unit ids.
     */
    public override fun loadUnitIdsWithGroup(isHosting: Boolean): List<Long> {
        return performBlocking(this.database, true, false) { it: SQLiteConnection ->
            val _stmt =
                it.prepare("SELECT unit_id FROM monitoring WHERE is_hosting = ? AND unit_id != -1 AND group_id IS NOT NULL")
            val _tmp = if (isHosting) 1L else 0L
            try {
                _stmt.bindLong(1, _tmp)
                val _result = ArrayList<Long>()
                while (_stmt.step()) {
                    val _item: Long
                    _item = _stmt.getLong(0)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns hosted monitoring entities that are ungrouped and marked as updated.
     *
     * @return A list of hosted monitoring entities.
     */
    public override fun loadHostedEntities(): List<MonitoringEntity> {
        return performBlocking(this.database, true, false) { it: SQLiteConnection ->
            val _stmt =
                it.prepare("SELECT * FROM monitoring WHERE is_hosting = 1 AND group_id IS NULL AND is_unit_update = 1")
            try {
                // Columns are looked up by name once, before the loop, because SELECT * does not
                // fix their positions here.
                val _columnIndexOfUnitId = getColumnIndexOrThrow(_stmt, "unit_id")
                val _columnIndexOfIsHosting = getColumnIndexOrThrow(_stmt, "is_hosting")
                val _columnIndexOfGroupId = getColumnIndexOrThrow(_stmt, "group_id")
                val _columnIndexOfIsUnitUpdate = getColumnIndexOrThrow(_stmt, "is_unit_update")
                val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
                val _result = ArrayList<MonitoringEntity>()
                while (_stmt.step()) {
                    val _item: MonitoringEntity
                    val _tmpUnitId: Long
                    _tmpUnitId = _stmt.getLong(_columnIndexOfUnitId)
                    val _tmpIsHosting: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsHosting).toInt()
                    _tmpIsHosting = _tmp != 0
                    val _tmpGroupId: Long?
                    if (_stmt.isNull(_columnIndexOfGroupId)) {
                        _tmpGroupId = null
                    } else {
                        _tmpGroupId = _stmt.getLong(_columnIndexOfGroupId)
                    }
                    val _tmpIsUnitUpdate: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfIsUnitUpdate).toInt()
                    _tmpIsUnitUpdate = _tmp_1 != 0
                    _item =
                        MonitoringEntity(_tmpUnitId, _tmpIsHosting, _tmpGroupId, _tmpIsUnitUpdate)
                    // The id is assigned after construction. Keeping it lets a later insert of
                    // this entity replace the same row.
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
     * Returns non-hosted monitoring entities that are ungrouped and marked as updated.
     *
     * @return A list of non-hosted monitoring entities.
     */
    public override fun loadNonHostedEntities(): List<MonitoringEntity> {
        return performBlocking(this.database, true, false) { it: SQLiteConnection ->
            val _stmt =
                it.prepare("SELECT * FROM monitoring WHERE is_hosting = 0 AND group_id IS NULL AND is_unit_update = 1")
            try {
                val _columnIndexOfUnitId = getColumnIndexOrThrow(_stmt, "unit_id")
                val _columnIndexOfIsHosting = getColumnIndexOrThrow(_stmt, "is_hosting")
                val _columnIndexOfGroupId = getColumnIndexOrThrow(_stmt, "group_id")
                val _columnIndexOfIsUnitUpdate = getColumnIndexOrThrow(_stmt, "is_unit_update")
                val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
                val _result = ArrayList<MonitoringEntity>()
                while (_stmt.step()) {
                    val _item: MonitoringEntity
                    val _tmpUnitId: Long
                    _tmpUnitId = _stmt.getLong(_columnIndexOfUnitId)
                    val _tmpIsHosting: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsHosting).toInt()
                    _tmpIsHosting = _tmp != 0
                    val _tmpGroupId: Long?
                    if (_stmt.isNull(_columnIndexOfGroupId)) {
                        _tmpGroupId = null
                    } else {
                        _tmpGroupId = _stmt.getLong(_columnIndexOfGroupId)
                    }
                    val _tmpIsUnitUpdate: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _stmt.getLong(_columnIndexOfIsUnitUpdate).toInt()
                    _tmpIsUnitUpdate = _tmp_1 != 0
                    _item =
                        MonitoringEntity(_tmpUnitId, _tmpIsHosting, _tmpGroupId, _tmpIsUnitUpdate)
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
     * Returns ungrouped unit ids for hosted or non-hosted records.
     *
     * @param isHosting Whether to return hosted or non-hosted data.
     * @return A list of ungrouped unit ids.
     */
    public override fun loadUngroupedUnitIds(isHosting: Boolean): List<Long> {
        return performBlocking(this.database, true, false) { it: SQLiteConnection ->
            val _stmt =
                it.prepare("SELECT unit_id FROM monitoring WHERE is_hosting = ? AND group_id IS NULL")
            val _tmp = if (isHosting) 1L else 0L
            try {
                _stmt.bindLong(1, _tmp)
                val _result = ArrayList<Long>()
                while (_stmt.step()) {
                    val _item: Long
                    _item = _stmt.getLong(0)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns non-hosted unit ids that do not belong to any group and are not marked as updated.
     *
     * @return A list of ungrouped, idle unit ids.
     */
    public override fun loadIdleUnitIds(): List<Long> {
        return performBlocking(this.database, true, false) { it: SQLiteConnection ->
            val _stmt =
                it.prepare("SELECT unit_id FROM monitoring WHERE is_hosting = 0 AND is_unit_update = 0 AND group_id IS NULL")
            try {
                val _result = ArrayList<Long>()
                while (_stmt.step()) {
                    val _item: Long
                    _item = _stmt.getLong(0)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Inserts a list of monitoring entities into the database.
     *
     * @param ids The list of entities to insert.
     */
    public override fun saveEntities(ids: List<MonitoringEntity>) {
        // The whole list goes through insertAdapter in one performBlocking write call.
        performBlocking(this.database, false, true) { it: SQLiteConnection ->
            this.insertAdapter.insert(it, ids)
            Unit
        }
    }

    /**
     * Replaces all monitoring records with the given list.
     *
     * @param ids The new list of entities.
     */
    public override fun replaceIds(ids: List<MonitoringEntity>) {
        // The super call runs clearAll and saveEntities, and each of them opens its own performBlocking
        // call nested inside this one.
        performBlocking(this.database, false, true) { it: SQLiteConnection ->
            super@MonitoringDao.replaceIds(
                ids
            )
        }
    }

    /**
     * Updates monitoring records, optionally filtered by update status.
     *
     * @param unitIds The entities to insert.
     * @param isHosting The hosting flag of the records to clear.
     * @param ungrouped Whether to clear ungrouped instead of grouped data first.
     * @param unit The unit-update flag to clear.
     */
    public override fun updateIds(
        unitIds: List<MonitoringEntity>,
        isHosting: Boolean,
        ungrouped: Boolean,
        unit: Boolean,
    ) {
        // The clear and the save from the base class both run inside this single performBlocking write
        // call.
        performBlocking(this.database, false, true) { it: SQLiteConnection ->
            super@MonitoringDao.updateIds(
                unitIds, isHosting, ungrouped, unit
            )
        }
    }

    companion object {
        /**
         * This always returns an empty list.
         */
        fun getRequiredConverters(): List<KClass<*>> =
            emptyList()
    }
}
