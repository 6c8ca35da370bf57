/*
 * Defines local unit storage as abstract read, insert, delete and clear operations, and builds
 * overridable replace, update and sync routines on top of them. Removing units always pairs
 * deleteUnitData with deleteUnits, and id lists longer than 900 are split into chunks of 900
 * before deletion. When sensors or profile fields are replaced, entries with a blank or missing
 * name are deleted and the rest are inserted. applyChanges runs a fixed sequence of these steps
 * for one incremental update.
 */
package app.db

import androidx.sqlite.db.SupportSQLiteQuery
import com.jalberix.wialon.local.command.CommandEntity
import com.jalberix.wialon.local.composite.FullUnitWithGroup
import com.jalberix.wialon.local.composite.UnitWithPosition
import com.jalberix.wialon.local.item.GroupEntity
import com.jalberix.wialon.local.item.PositionEntity
import com.jalberix.wialon.local.item.UnitEntity
import com.jalberix.wialon.local.parameters.ParameterEntity
import com.jalberix.wialon.local.sensor.ProfileFieldEntity
import com.jalberix.wialon.local.sensor.SensorEntity

abstract class UnitLocalStore {

    // Ids are deleted in chunks of 900.
    open fun replaceGroupsAndUnits(
        groups: List<Long>,
        units: List<Long>
    ) {
        // A list of up to 900 ids goes through in one call, and so does an empty list. A list of
        // 2000 ids becomes chunks of 900, 900 and 200, and each unit's related data is deleted
        // before its unit rows.
        if (units.size > 900) {
            units.chunked(900).forEach { ids ->
                deleteUnitData(ids)
                deleteUnits(ids)
            }
        } else {
            deleteUnitData(units)
            deleteUnits(units)
        }
        if (groups.size > 900) {
            groups.chunked(900).forEach { ids ->
                deleteGroups(ids)
            }
        } else {
            deleteGroups(groups)
        }
    }
    abstract fun insertUnits(units: List<UnitEntity>)

    abstract fun getUnitsWithPosition(): List<UnitWithPosition>

    /**
     * This method only deletes. Units and their data are removed with the same chunking as in
     * replaceGroupsAndUnits, and nothing is inserted.
     */
    open fun replaceUnits(units: List<Long>) {
        if (units.size > 900) {
            units.chunked(900).forEach { ids ->
                deleteUnitData(ids)
                deleteUnits(ids)
            }
        } else {
            deleteUnitData(units)
            deleteUnits(units)
        }
    }

    open fun replaceUnitsWithPositions(composites: List<UnitWithPosition>) {
        if (composites.isEmpty()) return
        val unitEntities = mutableListOf<UnitEntity>()
        val unitPositions = mutableListOf<PositionEntity>()
        // Units are inserted before positions, and a unit with no position adds no position row.
        // For example, three composites with one null position give three units and two positions.
        for (item in composites) {
            unitEntities.add(item.unit)
            item.position?.let { unitPositions.add(it) }
        }
        insertUnits(unitEntities)
        insertPositions(unitPositions)
    }

    open fun replaceProfileFields(unitId: Long, profileFields: List<ProfileFieldEntity>) {
        // A field with a null or blank name is removed by its fieldId for this unit, and every
        // other field is inserted. For names "Speed" and " ", the second is deleted and the first
        // is inserted. The delete call happens even when no field needs removing.
        val withoutNames = profileFields.filter { it.name.isNullOrBlank() }
        deleteProfileFields(
            unitId,
            withoutNames.map { it.fieldId }
        )
        insertProfileFields(profileFields.filter { !it.name.orEmpty().isBlank() })
    }

    open fun replaceSensors(unitId: Long, sensors: List<SensorEntity>) {
        // Uses the same split as profile fields, keyed by sensorId. Deletions are limited to the
        // given unit.
        val withoutNames = sensors.filter { it.name.isNullOrBlank() }
        deleteSensors(
                unitId,
                withoutNames.map { it.sensorId }
        )
        insertSensors(sensors.filter { !it.name.orEmpty().isBlank() })
    }

    open fun updateGroups(groups: List<GroupEntity>, removeIds: List<Long>) {
        if (removeIds.isNotEmpty()) {
            deleteGroups(removeIds)
        }
        insertGroups(groups)
    }

    open fun updateUnits(addUnits: List<UnitWithPosition>, removeIds: List<Long>) {
        if (removeIds.isNotEmpty()) {
            // Removal goes through replaceUnits, so it is chunked and also deletes each unit's
            // data.
            replaceUnits(removeIds)
        }
        replaceUnitsWithPositions(addUnits)
    }

    open fun applyChanges(
        positions: List<PositionEntity>,
        sensors: List<SensorEntity>,
        profileFields: List<ProfileFieldEntity>,
        filterData: SupportSQLiteQuery?,
        clearCommandsUnitsIds: Set<Long>,
        commands: List<CommandEntity>,
        parameters: List<ParameterEntity>
    ) {
        if (positions.isNotEmpty()) {
            updatePositions(positions)
        }
        if (sensors.isNotEmpty()) {
            // The first sensor's unitId is used for the whole list, so every sensor passed in must
            // belong to one unit. Profile fields below follow the same rule.
            val id = sensors.first().unitId
            replaceSensors(id, sensors)
        }
        if (profileFields.isNotEmpty()) {
            replaceProfileFields(
                profileFields.first().unitId,
                profileFields
            )
        }
        // Commands are inserted only when at least one unit id is listed here; with an empty set,
        // the commands list is ignored. Each listed id is passed to deleteUnit before the insert.
        if (clearCommandsUnitsIds.isNotEmpty()) {
            clearCommandsUnitsIds.forEach {
                deleteUnit(it)
            }
            insertCommands(commands)
        }
        if (parameters.isNotEmpty()) {
            insertParameters(parameters)
        }
        // The filter runs last, after all data changes, and its Boolean result is discarded.
        filterData?.let {
            applyFilter(it)
        }
    }

    abstract fun applyFilter(filterData: SupportSQLiteQuery): Boolean
    abstract fun setUnitIconUrl(unitId: Long, iconUrl: String)
    abstract fun updatePositions(positions: List<PositionEntity>)
    abstract fun deleteUnit(id: Long)
    abstract fun getUnit(unitId: Long): UnitEntity?
    abstract fun getUnitWithPosition(unitId: Long): UnitWithPosition?
    abstract fun getFullUnitsWithGroup(fetchBasicGroup: Boolean): List<FullUnitWithGroup>
    abstract fun setUnitHardware(unitId: Long, hardware: String)
    abstract fun getProfileFields(unitId: Long): List<ProfileFieldEntity>
    abstract fun getSensors(): List<SensorEntity>
    abstract fun getSensorsWithFlags(): List<SensorEntity>
    abstract fun getActiveSensors(): List<SensorEntity>
    abstract fun getLastUpdateTime(): Long
    abstract fun clearUnits()
    abstract fun clearGroups()
    abstract fun clearPositions()
    abstract fun clearSensors()
    abstract fun clearProfileFields()
    abstract fun clearCommands()
    abstract fun clearParameters()
    abstract fun clearFilters()
    abstract fun deleteGroups(groupIds: List<Long>)
    abstract fun insertPositions(updatePositions: List<PositionEntity>)
    abstract fun deleteUnits(units: List<Long>)
    abstract fun deleteUnitData(ids: List<Long>)
    abstract fun insertProfileFields(fields: List<ProfileFieldEntity>)
    abstract fun deleteProfileFields(unitId: Long, fieldsIds: List<Long>)
    abstract fun setUnitName(unitId: Long, name: String)
    abstract fun insertGroups(groups: List<GroupEntity>)
    abstract fun deleteSensors(unitId: Long, toDelete: List<Long>)
    abstract fun insertCommands(updateCommands: List<CommandEntity>)
    abstract fun insertParameters(updateParameters: List<ParameterEntity>)
    abstract fun insertSensors(sensors: List<SensorEntity>)
    abstract fun fetchUnitsWithPositionsFiltered(fetchBasicGroup: Boolean): List<UnitWithPosition>
    abstract fun fetchUnitsWithPositions(fetchBasicGroup: Boolean): List<UnitWithPosition>
    abstract fun getParameters(unitId: Long): List<ParameterEntity>
    abstract fun getSensorsByUnit(id: Long): List<SensorEntity>
    abstract fun getGroups(): List<GroupEntity>
}
