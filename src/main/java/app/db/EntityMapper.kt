/*
 * Converts the network-side model objects into local storage entities, with one extension function
 * per type and list versions that map each element in turn. Unit, position and command conversions
 * are linked. toUnitWithPosition builds the unit entity first and passes its id into the position.
 * Commands get their owning unit's id assigned after construction. Most mappings copy fields one
 * to one; the exceptions flatten a nested value, rename or convert an id, or take the unit id from
 * the caller.
 */
package app.db

import com.jalberix.wialon.data.model.CommandData
import com.jalberix.wialon.data.model.GroupData
import com.jalberix.wialon.data.model.ParameterData
import com.jalberix.wialon.data.model.PositionData
import com.jalberix.wialon.data.model.ProfileFieldData
import com.jalberix.wialon.data.model.SensorData
import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.data.model.item.UnitState
import com.jalberix.wialon.local.command.CommandEntity
import com.jalberix.wialon.local.composite.UnitWithPosition
import com.jalberix.wialon.local.item.GroupEntity
import com.jalberix.wialon.local.item.PositionEntity
import com.jalberix.wialon.local.item.UnitEntity
import com.jalberix.wialon.local.parameters.ParameterEntity
import com.jalberix.wialon.local.sensor.ProfileFieldEntity
import com.jalberix.wialon.local.sensor.SensorEntity
import com.jalberix.wialon.local.unitstate.UnitStateEntity

/**
 * Field names are the same in model and entity.
 */
fun UnitData.toUnitEntity(): UnitEntity = UnitEntity(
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
    property = property,
    mileageCounter = mileageCounter,
    engineHoursCounter = engineHoursCounter,
    unitConnectionStatus = unitConnectionStatus,
    gprsCounter = gprsCounter
)

/**
 * The unit id comes from the caller, not from the position.
 */
fun PositionData.toPositionEntity(unitId: Long): PositionEntity {
    return PositionEntity(
        unitId = unitId,
        latitude = latitude,
        longitude = longitude,
        altitude = altitude,
        speed = speed,
        course = course,
        satellitesCount = satellitesCount,
        time = time,
        flag = flag
    )
}

/**
 * Returns null, not an empty list, when the unit has no commands list. Every command produced is
 * stamped with this unit's own id.
 */
fun UnitData.toCommandEntities(): List<CommandEntity>? {
    return this.commands?.map { it.toCommandEntity(this.id) }
}

fun UnitData.toUnitWithPosition(): UnitWithPosition {
    val unitEntity = this.toUnitEntity()
    // The position reuses the id just copied into the unit entity, so both objects refer to the
    // same unit. A null position leaves the composite's position null instead of failing.
    val positionEntity = this.position?.toPositionEntity(unitEntity.id)
    return UnitWithPosition(unit = unitEntity, position = positionEntity)
}

fun ParameterData.toParameterEntity(unitId: Long) = ParameterEntity(
    unitId = unitId,
    name = name,
    value = value,
    time = time
)

/**
 * The constructor arguments are positional, so their order must match the entity's parameter
 * order. Swapping two arguments of the same type would still compile but store the values in the
 * wrong fields.
 */
fun CommandData.toCommandEntity(unitId: Long) = CommandEntity(
    name,
    commandType,
    params,
    accessLevel,
    connectionType
).apply {
    // The unit id is not passed to the constructor, so it is assigned on the new entity before the
    // entity is returned.
    this.unitId = unitId
}

/**
 * Each nullable from and to point is flattened into three columns, and a null point leaves all
 * three of its columns null. The state's id becomes unitId, and fuelLevel is stored in
 * fuelLevelWithMetrics.
 */
fun UnitState.toUnitStateEntity() = UnitStateEntity(
    unitId = id,
    from_t = from?.timeMs,
    from_x = from?.x,
    from_y = from?.y,
    to_t = to?.timeMs,
    to_x = to?.x,
    to_y = to?.y,
    state = state,
    ignition = ignition,
    maxSpeed = maxSpeed,
    currSpeed = currSpeed,
    avgSpeed = avgSpeed,
    avgSpeedWithMetrics = avgSpeedWithMetrics,
    distance = distance,
    distanceWithMetrics = distanceWithMetrics,
    fuelLevelWithMetrics = fuelLevel,
    chargeLevel = chargeLevel,
    odometer = odometer,
    course = course,
    altitude = altitude,
    sensorStates = sensorStates
)

fun SensorData.toSensorEntity(): SensorEntity {
    return SensorEntity(
        unitId = unitId,
        sensorId = sensorId,
        name = name,
        type = type,
        description = description,
        metrics = metrics,
        sensorFlags = sensorFlags,
        parameter = parameter,
        configuration = configuration,
        creationTime = creationTime
    )
}

/**
 * The profile field id is converted with toLong into fieldId. The store later uses fieldId to
 * delete fields that have no name.
 */
fun ProfileFieldData.toProfileFieldEntity(): ProfileFieldEntity {
    return ProfileFieldEntity(
        unitId = unitId,
        fieldId = id.toLong(),
        name = name,
        value = value
    )
}


fun GroupData.toGroupEntity(): GroupEntity {
    return GroupEntity(
        id = id,
        name = name,
        iconUrl = iconUrl,
        unitIds = unitIds
    )
}

fun Collection<ParameterData>.toParameterEntities(unitId: Long): List<ParameterEntity> {
    return this.map { it.toParameterEntity(unitId) }
}

fun Collection<UnitState>.toUnitStateEntities(): List<UnitStateEntity> {
    return this.map { it.toUnitStateEntity() }
}

/**
 * Unlike toCommandEntities, this takes the unit id from the caller. An empty collection yields an
 * empty list rather than null.
 */
fun Collection<CommandData>.toCommandEntityList(unitId: Long): List<CommandEntity> {
    return this.map { it.toCommandEntity(unitId) }
}

fun Collection<SensorData>.toSensorEntities(): List<SensorEntity> {
    return this.map { it.toSensorEntity() }
}

fun Collection<GroupData>.toGroupEntities(): List<GroupEntity> {
    return this.map { it.toGroupEntity() }
}

fun Collection<ProfileFieldData>.toProfileFieldEntities(): List<ProfileFieldEntity> {
    return this.map { it.toProfileFieldEntity() }
}
