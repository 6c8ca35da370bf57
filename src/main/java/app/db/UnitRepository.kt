/*
 * Keeps units, groups, sensors, parameters, commands and unit states in the local database through
 * the injected stores. It also holds some data only in memory: the last custom fields, admin
 * fields and trailers seen on any saved unit, and per-unit message times, which the read methods
 * attach to the units they return. saveUnits is the incremental path. For each unit it merges the
 * new position with the stored one, collects the related entities and builds an SQL UPDATE, then
 * writes everything in one applyChanges call. clear() resets only the in-memory state and leaves
 * the database untouched.
 */
package app.db

import android.database.DatabaseUtils
import app.command2.CommandDao
import app.monitoring2.MonitoringUpdater
import app.sync2.UnitCache
import app.unitstate.UnitStateStore
import com.google.gson.Gson
import com.jalberix.wialon.data.model.GroupData
import com.jalberix.wialon.data.model.PositionData
import com.jalberix.wialon.data.model.SensorData
import com.jalberix.wialon.data.model.hasFlag
import com.jalberix.wialon.data.model.isInvalid
import com.jalberix.wialon.data.model.isValid
import com.jalberix.wialon.data.model.isZeroPosition
import com.jalberix.wialon.data.model.item.ItemData
import com.jalberix.wialon.data.model.item.SensorState
import com.jalberix.wialon.data.model.item.Trailer
import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.data.model.item.UnitPropertyData
import com.jalberix.wialon.data.model.item.UnitState
import com.jalberix.wialon.local.command.CommandEntity
import com.jalberix.wialon.local.composite.UnitWithPosition
import com.jalberix.wialon.local.database.converter.UnitPropertyDataConverter
import com.jalberix.wialon.local.item.PositionEntity
import com.jalberix.wialon.local.parameters.ParameterEntity
import com.jalberix.wialon.local.sensor.ProfileFieldEntity
import com.jalberix.wialon.local.sensor.SensorEntity
import app.access2.ObjectType
import androidx.sqlite.db.SimpleSQLiteQuery

/**
 * Репозиторий для работы с юнитами, группами и связанными с ними данными.
 * Методы выполняют синхронные запросы к локальной базе данных и возвращают данные или результаты выполнения операций.
 *
 * @property itemDao DAO для работы с таблицами юнитов, групп, сенсоров и параметров.
 * @property unitStateDao DAO для работы с состояниями юнитов.
 * @property commandDao DAO для запросов к таблице с командами.
 * @property monitoringDao DAO для работы с таблицей мониторинга.
 */

class UnitRepository(
    private val itemDao: UnitLocalStore,
    private val unitStateDao: UnitStateStore,
    private val commandDao: CommandDao,
    private val monitoringDao: MonitoringUpdater
) : UnitCache {

    /**
     * Only one map is kept for all units. Each saved unit with non-null customFields replaces it,
     * and getUnit attaches it to whichever unit is read.
     */
    private var customFields: Map<Long, Pair<String?, String?>>? = null
    private var adminFields: Map<Long, Pair<String?, String?>>? = null
    private var trailers: List<Trailer>? = null
    /**
     * Message time by unit id, held only in memory. saveUnits and saveUnitsForIds fill it, the
     * unit read methods copy it onto UnitData, and clear() empties it.
     */
    private val messageTimes = mutableMapOf<Long, Long>()

    override fun getUnitStates(): Map<Long, UnitState>? {
        return unitStateDao.getAll()?.toUnitStates()
    }

    /**
     * Each present type is saved without removing anything, because empty removal lists are
     * passed. The lists are cast unchecked to UnitData and GroupData.
     */
    override fun putItemsByType(items: Map<ObjectType, List<Any>>) {
        if (items.containsKey(ObjectType.AVL_UNIT)) {
            saveUnitsForIds(items[ObjectType.AVL_UNIT] as List<UnitData>, emptyList())
        }
        if (items.containsKey(ObjectType.AVL_UNIT_GROUP)) {
            saveGroups(items[ObjectType.AVL_UNIT_GROUP] as List<GroupData>, emptyList())
        }
    }

    override fun getSensorsCached(): List<SensorData> {
        return itemDao.getSensorsWithFlags().toSensorDataList()
    }

    override fun setUnitSid(id: Long, name: String) {
        itemDao.setUnitIconUrl(id, name)
    }

    override fun clear() {
        messageTimes.clear()
        customFields = null
        adminFields = null
        trailers = null
    }

    /**
     * Merges each incoming state with the stored one of the same id and saves the whole result in
     * one saveAll call.
     */
    override fun saveUnitStates(unitsState: List<UnitState>) {
        val oldStatesById = getUnitStates()

        val result = unitsState.map { newState ->
            val oldState = oldStatesById?.get(newState.id)

            // When the incoming state has no from and a stored state exists, the stored object is
            // reused, and only the fields below are overlaid from the new state.
            val finalState = if (newState.from == null && oldState != null) {
                oldState
            } else {
                newState
            }

            finalState.apply {
                ignition = newState.ignition ?: oldState?.ignition
                // A null or empty new fuel or charge level falls back to the stored value.
                fuelLevel = newState.fuelLevel?.takeIf { it.isNotEmpty() } ?: oldState?.fuelLevel
                chargeLevel = newState.chargeLevel?.takeIf { it.isNotEmpty() } ?: oldState?.chargeLevel
            }

            if (oldState == null) {
                finalState.sensorStates = newState.sensorStates
            } else {
                // Новые значения сенсоров перекрывают старые с тем же sensorId
                val oldSensors = oldState.sensorStates?.associate { it.sensorId to it.value } ?: emptyMap()
                val newSensors = newState.sensorStates?.associate { it.sensorId to it.value } ?: emptyMap()

                // Sensor values are merged by sensorId, and new values win. For example, old {1:a,
                // 2:b} plus new {2:c} gives {1:a, 2:c}.
                finalState.sensorStates = (oldSensors + newSensors).map {
                    SensorState(sensorId = it.key, value = it.value)
                }
            }

            finalState
        }
        unitStateDao.saveAll(result.toUnitStateEntities())
    }

    override fun getAllSensors(): List<SensorData> {
        return itemDao.getSensors().toSensorDataList()
    }

    override fun setUnitProperty(id: Long, iconUrl: String) {
        itemDao.setUnitName(id, iconUrl)
    }

    override fun getGroupIds(): List<Long> {
        return itemDao.getGroups().map { it.id }
    }

    /**
     * Does nothing when the unit or its property is missing. Otherwise it stores imageRotation as
     * 1 or 0 and writes the property back as JSON through setUnitHardware.
     */
    override fun setUnitEnabled(id: Long, isImageRotateEnabled: Boolean) {
        itemDao.getUnit(id)?.property?.let { property ->
            property.imageRotation = if (isImageRotateEnabled) 1 else 0
            val json = UnitPropertyDataConverter.toJson(property)
            itemDao.setUnitHardware(id, json)
        }
    }

    override fun saveUnits(units: List<UnitData>) {
        var query = ""

        val commandIds = mutableSetOf<Long>()
        val commands = mutableListOf<CommandEntity>()
        val positions = mutableListOf<PositionEntity>()
        val sensors = mutableListOf<SensorEntity>()
        val params = mutableListOf<ParameterEntity>()
        val profileFields = mutableListOf<ProfileFieldEntity>()

        units.forEach { unit ->
            unit.customFields?.let { customFields = it }
            unit.parameters?.let {
                // Only the 500 newest parameters by time are kept for each unit.
                params += it.sortedByDescending { parameter -> parameter.time }.take(500).toParameterEntities(unit.id)
            }
            unit.adminFields?.let { adminFields = it }
            unit.trailer?.let { trailers = it }
            unit.messageTime?.let { messageTimes[unit.id] = it }

            // The position already stored for this unit. It is the baseline for filter() below.
            val from = findPositionEntity(unit.id)?.toPositionData()

            var to = unit.position
            // Запасная позиция из параметра "posinfo"
            val posinfoTo = unit.parameters?.firstOrNull { it.name == "posinfo" }?.let {
                try {
                    // A fresh Gson instance parses the parameter value. Any parse failure yields
                    // null, so the fallback is skipped.
                    Gson().fromJson(it.value, PositionData::class.java).apply { time = it.time }
                } catch (_: Throwable) {
                    null
                }
            }
            // When the reported position is invalid and posinfo is valid, only the posinfo
            // coordinates are copied onto it. If there is no reported position at all, the whole
            // posinfo object is used.
            if (to.isInvalid() && posinfoTo.isValid()) {
                to = to?.copy(
                    latitude = posinfoTo!!.latitude,
                    longitude = posinfoTo.longitude
                ) ?: posinfoTo
            }
            to = if (from != null) {
                to?.filter(from)
            } else {
                to
            }
            // A null result from filter() means no position row is written for this unit, so the
            // stored one stays.
            to?.toPositionEntity(unit.id)?.let { positions += it }

            // Ids of units that carry a command list are passed as clearCommandsUnitsIds, together
            // with their new command entities.
            unit.commands?.let {
                commands += it.toCommandEntityList(unit.id)
                commandIds += unit.id
            }
            unit.sensors?.let { sensors += it.toSensorEntities() }
            unit.profileFields?.let { profileFields += it.toProfileFieldEntities() }

            val unitQuery = unit.buildUpdateQuery()
            // Statements from all units are concatenated into one string, and each ends with "; ".
            query += unitQuery
        }

        itemDao.applyChanges(
            positions = positions,
            sensors = sensors,
            profileFields = profileFields,
            filterData = if (query.isNotEmpty()) SimpleSQLiteQuery(query) else null,
            clearCommandsUnitsIds = commandIds,
            commands = commands,
            parameters = params
        )
    }

    override fun deleteGroupsAndUnits(groups: List<Long>, units: List<Long>) {
        itemDao.replaceGroupsAndUnits(groups, units)
    }

    override fun getLastUpdateTime(): Long {
        return itemDao.getLastUpdateTime()
    }

    override fun getFilteredSensors(): List<SensorData> {
        return itemDao.getActiveSensors().toSensorDataList()
    }

    override fun saveGroups(groups: List<GroupData>, removeIds: List<Long>) {
        val groupEntities = groups.toGroupEntities()
        itemDao.updateGroups(groupEntities, removeIds)
    }

    /**
     * Combines rows from several tables with the in-memory custom fields, admin fields, trailers
     * and message time. The !! throws if the unit row is absent.
     */
    override fun getUnit(id: Long): UnitData {
        val sensors = itemDao.getSensorsByUnit(id)
        val profileFields = itemDao.getProfileFields(id)
        val params = itemDao.getParameters(id)
        
        val unitWithPosition = itemDao.getUnitWithPosition(id)
        return unitWithPosition!!.toUnitData(sensors, profileFields, customFields, adminFields, params, trailers).apply {
            messageTime = messageTimes[id]
        }
    }

    override fun removeUnits(units: List<Long>) {
        itemDao.replaceUnits(units)
    }

    /**
     * Unlike saveUnits, this replaces unit rows whole through updateUnits and inserts all
     * parameters without the 500 limit. Parameters and sensors are written before the units, and
     * commands after them.
     */
    override fun saveUnitsForIds(addUnits: List<UnitData>, removeIds: List<Long>) {
        val unitList = mutableListOf<UnitWithPosition>()
        val commands = mutableListOf<CommandEntity>()
        val sensors = mutableListOf<SensorEntity>()
        val parameters = mutableListOf<ParameterEntity>()

        addUnits.forEach { unit ->
            unitList += unit.toUnitWithPosition()
            commands += unit.toCommandEntities() ?: emptyList()
            sensors += unit.sensors?.toSensorEntities() ?: emptyList()
            unit.messageTime?.let { messageTimes[unit.id] = it }
            parameters += unit.parameters?.toParameterEntities(unit.id) ?: emptyList()
        }

        itemDao.insertParameters(parameters)
        itemDao.insertSensors(sensors)
        itemDao.updateUnits(unitList, removeIds)
        commandDao.insertCommands(commands)
    }

    override fun getUnitState(unitId: Long): UnitState? {
        return unitStateDao.findById(unitId)?.toUnitState()
    }

    /**
     * Message times are attached to every grouped unit.
     */
    override fun getUnitsByGroup(shouldFilter: Boolean): Map<GroupData, List<UnitData>> {
        val unitsByGroup = itemDao
            .getFullUnitsWithGroup(shouldFilter)
            .toUnitGroupPairs()
            .toMutableMap()

        unitsByGroup.forEach { (_, units) ->
            units.forEach { unit ->
                unit.messageTime = messageTimes[unit.id]
            }
        }

        // Ids returned by loadGroupIds that exist as groups but have no units in the result are
        // added with an empty list.
        val unitFavouriteIds = monitoringDao.loadGroupIds(shouldFilter)
        val groups = itemDao.getGroups().associateBy { it.id }
        val groupIds = unitsByGroup.keys.map { it.id }

        // Группы без юнитов тоже попадают в результат с пустым списком
        unitFavouriteIds.forEach { id ->
            if (!groupIds.contains(id) && groups.containsKey(id)) {
                unitsByGroup[groups[id]!!.toGroupData()] = emptyList()
            }
        }

        return unitsByGroup
    }

    override fun getUnits(): List<UnitData> {
        return itemDao.getUnitsWithPosition().toUnitDataList().apply {
            forEach {
                it.messageTime = messageTimes[it.id]
            }
        }
    }

    /**
     * The flag picks which store query runs, and it is also passed through to that query.
     */
    override fun getFilteredUnits(shouldFilter: Boolean): List<UnitData> {
        val objects = if (shouldFilter) {
            itemDao.fetchUnitsWithPositionsFiltered(shouldFilter)
        } else {
            itemDao.fetchUnitsWithPositions(shouldFilter)
        }
        return objects.toUnitDataList().apply {
            forEach {
                it.messageTime = messageTimes[it.id]
            }
        }
    }

    private fun findPositionEntity(id: Long): PositionEntity? {
        return itemDao.getUnitWithPosition(id)?.position
    }

    /**
     * Builds "UPDATE units SET a = x, b = y WHERE id = <id>; " from notNullFields. String values
     * are escaped with sqlEscapeString, and other values are inserted as they are. For example,
     * uid 5 and name A'b on unit 7 give "UPDATE units SET uid = 5, name = 'A''b' WHERE id = 7; ".
     * If no field maps to a column, the result is an empty string.
     */
    private fun UnitData.buildUpdateQuery(): String {
        var tags = ""
        var query = ""
        val query1 = "UPDATE units SET "

        notNullFields.forEach {
            val field = it.key
            val value = if (it.value is String) {
                DatabaseUtils.sqlEscapeString(it.value as String)
            } else {
                // The !! throws if a field in notNullFields has a null value.
                it.value!!
            }
            val part = field.toSQLExpression(value)
            if (part.isEmpty()) {
                return@forEach
            }
            if (tags.isNotEmpty()) {
                tags += ", "
            }
            tags += part
        }

        if (tags.isNotEmpty()) {
            query = query1 + tags + " WHERE id = $id; "
        }

        return query
    }

    /**
     * Maps a field to its column assignment. Fields outside this list give an empty string and are
     * skipped by buildUpdateQuery.
     */
    private fun ItemData.Field.toSQLExpression(value: Any?): String {
        return when (this) {
            ItemData.Field.UID -> "uid = $value"
            ItemData.Field.NAME -> "name = $value"
            ItemData.Field.HARDWARE -> "hardware = $value"
            ItemData.Field.FIRST_PHONE -> "firstPhoneNumber = $value"
            ItemData.Field.SECOND_PHONE -> "secondPhoneNumber = $value"
            ItemData.Field.ICON_URL -> "iconUrl = $value"
            ItemData.Field.CHANGE_ICON_COUNTER -> "changeIconCounter = $value"
            ItemData.Field.USER_ACCESS_LEVEL -> "userAccessLevel = $value"
            ItemData.Field.MEASURE_SYSTEM -> "measureSystem = $value"
            ItemData.Field.ENGINE_HOURS_COUNTER -> "engineHoursCounter = $value"
            ItemData.Field.MILEAGE_COUNTER -> "mileageCounter = $value"
            ItemData.Field.GPRS_COUNTER -> "gprsCounter = $value"
            // The property is serialized to JSON first and then escaped, because buildUpdateQuery
            // only escapes String values.
            ItemData.Field.PROPERTY -> "property = ${DatabaseUtils.sqlEscapeString(value.let{ UnitPropertyDataConverter.toJson(it as UnitPropertyData)})}"
            ItemData.Field.UNIT_CONNECTION_STATUS -> "unitConnectionStatus = $value"
            else -> ""
        }
    }

    // Выбирает позицию для сохранения с учётом уже сохранённой позиции юнита
    private fun PositionData.filter(oldPosition: PositionData): PositionData? {
        // If the stored position is a zero position and the new one is valid, the new one is taken
        // as it is.
        return if (oldPosition.isZeroPosition() && this.isValid()) {
            this
        } else {
            // For a newer position that is zero and has hasFlag() true, the stored coordinates are
            // kept while the other new values are taken. For example, with stored time 100, new
            // time 200 and zero coordinates, the result has the new time and the old coordinates.
            if (oldPosition.time < this.time) {
                if (this.isZeroPosition() && this.hasFlag()) {
                    this.copy(latitude = oldPosition.latitude, longitude = oldPosition.longitude)
                } else {
                    this
                }
            } else {
                // For a position that is not newer, it is kept only when hasFlag() is true.
                // Otherwise the result is null and nothing is written.
                if (this.hasFlag()) {
                    this
                } else {
                    null
                }
            }
        }
    }

    companion object
}
