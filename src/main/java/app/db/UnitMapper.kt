/*
 * Turns stored entities back into data-model objects, mostly by copying fields one to one. A
 * private UnitEntity.toUnitData builds the base UnitData that the public unit conversions share.
 * UnitWithPosition.toUnitData fills every list and adds the in-memory fields, while toUnitDataList
 * and toUnitGroupPairs pass only the position. Entity lists are mapped in the order they are
 * given.
 */
package app.db

import com.jalberix.wialon.data.model.CommandData
import com.jalberix.wialon.data.model.GroupData
import com.jalberix.wialon.data.model.ParameterData
import com.jalberix.wialon.data.model.PositionData
import com.jalberix.wialon.data.model.ProfileFieldData
import com.jalberix.wialon.data.model.SensorData
import com.jalberix.wialon.data.model.item.Point
import com.jalberix.wialon.data.model.item.Trailer
import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.data.model.item.UnitState
import com.jalberix.wialon.local.command.CommandEntity
import com.jalberix.wialon.local.composite.FullUnitWithGroup
import com.jalberix.wialon.local.composite.UnitWithPosition
import com.jalberix.wialon.local.item.GroupEntity
import com.jalberix.wialon.local.item.PositionEntity
import com.jalberix.wialon.local.item.UnitEntity
import com.jalberix.wialon.local.parameters.ParameterEntity
import com.jalberix.wialon.local.sensor.ProfileFieldEntity
import com.jalberix.wialon.local.sensor.SensorEntity
import com.jalberix.wialon.local.unitstate.UnitStateEntity

/**
 * The way back from the stored entities to the data model, the reverse of EntityMapper.
 */
object UnitMapper {
    /**
     * Fields are passed by position, so this call follows the CommandData constructor's parameter
     * order.
     */
    fun toCommandDataList(commands: List<CommandEntity>): List<CommandData> = commands.map {
        CommandData(it.id, it.name, it.commandType, it.params, it.accessLevel, it.connectionType)
    }
}

/**
 * A sensor read back from the table carries no value; values arrive with the unit states.
 */
fun SensorEntity.toSensorData() = SensorData(
    unitId = unitId,
    sensorId = sensorId,
    name = name,
    type = type,
    description = description,
    metrics = metrics,
    sensorFlags = sensorFlags,
    parameter = parameter,
    configuration = configuration,
    value = null,
    creationTime = creationTime
)

fun Collection<SensorEntity>.toSensorDataList(): List<SensorData> = map { it.toSensorData() }

fun PositionEntity.toPositionData() = PositionData(
    latitude = latitude,
    longitude = longitude,
    altitude = altitude,
    speed = speed,
    course = course,
    satellitesCount = satellitesCount,
    time = time,
    flag = flag
)

fun ProfileFieldEntity.toProfileFieldData() = ProfileFieldData(unitId, fieldId.toInt(), name, value)

fun ParameterEntity.toParameterData() = ParameterData(name, value, time)

fun GroupEntity.toGroupData() = GroupData(id, name, iconUrl, unitIds)

/**
 * Lists left at their null default stay null in the result, as in toUnitDataList, rather than
 * becoming empty lists.
 */
private fun UnitEntity.toUnitData(
    position: PositionEntity?,
    sensors: List<SensorData>? = null,
    profileFields: List<ProfileFieldData>? = null,
    parameters: List<ParameterData>? = null
): UnitData = UnitData(
    id = id,
    uid = uid,
    name = name,
    hardware = hardware,
    firstPhoneNumber = firstPhoneNumber,
    secondPhoneNumber = secondPhoneNumber,
    iconUrl = iconUrl,
    changeIconCounter = changeIconCounter,
    userAccessLevel = userAccessLevel,
    measureSystem = measureSystem,
    position = position?.toPositionData(),
    property = property,
    mileageCounter = mileageCounter,
    engineHoursCounter = engineHoursCounter,
    gprsCounter = gprsCounter,
    sensors = sensors,
    profileFields = profileFields,
    parameters = parameters,
    unitConnectionStatus = unitConnectionStatus
)

/**
 * The whole unit as it is kept: its row, position, sensors, profile fields and parameters, plus
 * the fields that live only in memory.
 */
fun UnitWithPosition.toUnitData(
    sensors: List<SensorEntity>,
    profileFields: List<ProfileFieldEntity>,
    customFields: Map<Long, Pair<String?, String?>>?,
    adminFields: Map<Long, Pair<String?, String?>>?,
    parameters: List<ParameterEntity>,
    trailers: List<Trailer>?
): UnitData = unit.toUnitData(
    position,
    sensors.toSensorDataList(),
    profileFields.map { it.toProfileFieldData() },
    parameters.map { it.toParameterData() }
).apply {
    // These three are set on the built object, not passed to the private builder, and are stored
    // as the caller gave them, nulls included.
    this.customFields = customFields
    this.adminFields = adminFields
    this.trailer = trailers
}

/**
 * The light form keeps only the row and its position, so sensors, profile fields and parameters
 * are null.
 */
fun Collection<UnitWithPosition>.toUnitDataList(): List<UnitData> = map { it.unit.toUnitData(it.position) }

/**
 * Rows that miss their unit or group are skipped. Groups keep the order of the rows, and so do the
 * units within each group.
 */
fun Collection<FullUnitWithGroup>.toUnitGroupPairs(): Map<GroupData, List<UnitData>> {
    // LinkedHashMap keeps groups in first-seen order; for example, rows (g1,u1), (g2,u2), (g1,u3)
    // give g1 to [u1, u3], then g2 to [u2].
    val result = LinkedHashMap<GroupData, MutableList<UnitData>>()
    for (row in this) {
        val unit = row.unit ?: continue
        val group = row.group ?: continue
        // Each row builds its own GroupData, and a row joins an existing entry when its key equals
        // one already in the map.
        result.getOrPut(group.toGroupData()) { mutableListOf() }.add(unit.toUnitData(row.position))
    }
    return result
}

/**
 * A trip end is rebuilt only when both of its coordinates were stored.
 */
fun UnitStateEntity.toUnitState() = UnitState(
    from = if (from_x != null && from_y != null) Point(from_t, from_y, from_x) else null,
    to = if (to_x != null && to_y != null) Point(to_t, to_y, to_x) else null,
    id = unitId,
    ignition = ignition,
    state = state,
    maxSpeed = maxSpeed,
    currSpeed = currSpeed,
    avgSpeed = avgSpeed,
    avgSpeedWithMetrics = avgSpeedWithMetrics,
    distance = distance,
    distanceWithMetrics = distanceWithMetrics,
    fuelLevel = fuelLevelWithMetrics,
    chargeLevel = chargeLevel,
    odometer = odometer,
    course = course,
    altitude = altitude,
    sensorStates = sensorStates
)

/**
 * With duplicate unit ids the later state replaces the earlier one; for example, two entities for
 * id 7 leave only the last.
 */
fun Collection<UnitStateEntity>.toUnitStates(): Map<Long, UnitState> = associate { it.unitId to it.toUnitState() }
