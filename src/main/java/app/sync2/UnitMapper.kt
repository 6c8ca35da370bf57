/*
 * Converts data-layer models into domain entities: units, groups, resources, sensors, parameters,
 * profile fields, positions and video timelines. Each collection extension maps every element
 * through the matching single-item converter, so one rule per type covers both cases. Icon URLs
 * get the session id appended as a sid query parameter. Sensor settings are read out of the
 * sensor's configuration string through ConfigParser. Nothing here keeps state, and each function
 * builds new objects from its inputs.
 */
package app.sync2

import app.util3.ServerTime2
import com.jalberix.wialon.data.model.GroupData
import com.jalberix.wialon.data.model.ParameterData
import com.jalberix.wialon.data.model.PositionData
import com.jalberix.wialon.data.model.ProfileFieldData
import com.jalberix.wialon.data.model.ResourceData
import com.jalberix.wialon.data.model.SensorData
import com.jalberix.wialon.data.model.VideoTimelineModel
import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Driver
import com.jalberix.wialon.domain.entities.Group
import com.jalberix.wialon.domain.entities.Parameter
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.ProfileField
import com.jalberix.wialon.domain.entities.Resource
import com.jalberix.wialon.domain.entities.Sensor
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.SimpleUnit
import com.jalberix.wialon.domain.entities.TimelineSegmentDomain
import com.jalberix.wialon.domain.entities.VideoTimelineDomain
import ui.ConfigParser

/**
 * Keeps the input order because map walks the collection in iteration order, and an empty
 * collection gives an empty list.
 */
fun Collection<UnitData>.toSimpleUnits(sid: String): List<SimpleUnit> {
    return map { it.toSimpleUnit(sid) }
}

/**
 * Passes the same settings to every unit and leaves attachedDrivers at its empty default, so
 * drivers cannot be attached through this path.
 */
fun Collection<UnitData>.toAppUnits(
    sid: String,
    hwTimeout: Int,
    serverTime: ServerTime2,
    showForwardsReverse: Boolean,
    showDriverView: Boolean
): List<AppUnit> {
    return map {
        it.toAppUnit(sid, hwTimeout, serverTime, showForwardsReverse, showDriverView)
    }
}

/**
 * Every group gets the same sid appended to its icon URL.
 */
fun Collection<GroupData>.toGroups(sid: String): List<Group> {
    return map { it.toGroup(sid) }
}

fun Collection<ResourceData>.toResources(): List<Resource> {
    return map { it.toResource() }
}

fun Collection<ProfileFieldData>.toProfileFields(): List<ProfileField> {
    return map { it.toProfileField() }
}

fun Collection<SensorData>.toSensors(): List<Sensor> {
    return map { it.toSensor() }
}

/**
 * Reads the ci entry of the configuration as a JSON object. Its keys become interval values, and
 * each value's c and t members give the colour and text. A null configuration, or a ci that is
 * missing or not an object, yields an empty list.
 */
private fun parseSensorIntervals(configuration: String?): List<Sensor.IntervalDescription> {
    return try {
        val intervalsJson = configuration?.let {
            ConfigParser.getConfigValue(it, "ci")
        }
        intervalsJson?.takeIf { it.isJsonObject }?.let { json ->
            json.asJsonObject.entrySet().mapNotNull { intervalEntry ->
                val intervalData = intervalEntry.value.asJsonObject
                // Entries lacking either c or t are dropped by mapNotNull rather than kept with
                // null fields.
                if (intervalData.has("c") && intervalData.has("t")) {
                    Sensor.IntervalDescription(
                        value = intervalEntry.key,
                        color = intervalData.get("c")?.asInt,
                        text = intervalData.get("t")?.asString
                    )
                } else {
                    null
                }
            }
        } ?: emptyList()
    } catch (e: Exception) {
        // An entry whose value is not a JSON object makes asJsonObject throw. The catch then
        // returns an empty list for the whole sensor, not just for the bad entry.
        e.printStackTrace()
        emptyList()
    }
}

/**
 * Looks up each configuration key separately. A null configuration leaves appearInPopup, position
 * and calcFuel null and sets areTextParams to false. areTextParams is true only when text_params
 * reads as the integer 1, so 0, 2 or a missing key all give false.
 */
fun SensorData.toSensor(): Sensor {
    return Sensor(
        unitId = unitId,
        sensorId = sensorId,
        name = name,
        type = type,
        description = description,
        metrics = metrics,
        sensorFlags = sensorFlags,
        parameter = parameter,
        appearInPopup = configuration?.let {
            // A missing key gives null through the safe call, so appearInPopup stays null instead
            // of defaulting to false.
            ConfigParser.getConfigValue(it, "appear_in_popup")?.asBoolean
        },
        position = configuration?.let {
            ConfigParser.getConfigValue(it, "pos")?.asInt
        },
        value = value,
        calcFuel = configuration?.let {
            ConfigParser.getConfigValue(it, "calc_fuel")?.asInt
        },
        areTextParams = configuration?.let { config ->
            ConfigParser.getConfigValue(config, "text_params")?.asInt == 1
        } ?: false,
        intervalDescriptions = parseSensorIntervals(configuration),
        creationTime = creationTime
    )
}

fun Collection<ParameterData>.toParameters(): List<Parameter> {
    return map { it.toParameter() }
}

/**
 * hwTimeout is stored as userMeasureSystem, while measureSystem is copied from the unit itself.
 * Sensors, profile fields and the video timeline stay null when the unit lacks them.
 */
fun UnitData.toAppUnit(
    sid: String,
    hwTimeout: Int,
    serverTime: ServerTime2,
    showForwardsReverse: Boolean,
    showDriverView: Boolean,
    attachedDrivers: List<Driver> = emptyList()
): AppUnit {
    // A null name becomes "". Parameters are filled only when showDriverView is set. trackSpeed
    // falls back to a fixed default string. showDirection also requires showForwardsReverse. With speed
    // 5, a position 3599 s old counts as moving, but one 3600 s old does not.
    return AppUnit(
        id = id,
        uid = uid,
        name = name ?: "",
        hardware = hardware,
        firstPhoneNumber = firstPhoneNumber,
        secondPhoneNumber = secondPhoneNumber,
        iconUrl = iconUrl + "?sid=$sid",
        changeIconCounter = changeIconCounter,
        userAccessLevel = userAccessLevel,
        measureSystem = measureSystem,
        userMeasureSystem = hwTimeout,
        position = position?.let {
            it.toPosition()
        },
        mileageCounter = mileageCounter,
        engineHoursCounter = engineHoursCounter,
        gprsCounter = gprsCounter,
        sensor = sensors?.let {
            it.toSensors()
        },
        profileFields = profileFields?.let {
            it.toProfileFields()
        },
        trailer = trailer?.map {
            // Every trailer must have a non-null name and id, because a null in either throws
            // NullPointerException and aborts the conversion of the whole unit.
            Pair(it.name!!, it.id!!)
        },
        parameters = if (showDriverView) parameters?.let { it.toParameters() } else null,
        customFields = customFields as Map<Long, Pair<String, String>>?,
        adminFields = adminFields as Map<Long, Pair<String, String>>?,
        isIconRotate = property?.imageRotation,
        // Moving only while the last position reports speed and is less than an hour old
        showDirection = position != null && position?.time != null && position!!.speed > 0 &&
            serverTime.seconds - position!!.time < 3600L && showForwardsReverse,
        serverTime = ServerTime(serverTime.seconds, serverTime.timeZone),
        connectionStatus = unitConnectionStatus,
        lastUpdate = messageTime,
        videoTimeline = property?.videoTimeline?.let { it.toVideoTimeline() },
        attachedDrivers = attachedDrivers,
        trackSpeed = property?.trackSpeed ?: "0 00c2db;40 2598f3;60 9f28b4;90 ff9a05;120 f44639"
    )
}

/**
 * Copies each field one to one, with no unit or coordinate conversion.
 */
fun PositionData.toPosition(): Position {
    return Position(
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

fun ParameterData.toParameter(): Parameter {
    return Parameter(
        name = name,
        value = value,
        time = time
    )
}

/**
 * Unit ids pass through unchanged; only the icon URL gains the sid query.
 */
fun GroupData.toGroup(sid: String): Group {
    return Group(
        id = id,
        name = name,
        iconUrl = iconUrl + "?sid=$sid",
        unitIds = unitIds
    )
}

/**
 * Only the id is carried over to the domain resource.
 */
fun ResourceData.toResource(): Resource {
    return Resource(
        id = id
    )
}

/**
 * trackSpeed stays null when no trackSpeed is set, unlike toAppUnit, which substitutes a default.
 */
fun UnitData.toSimpleUnit(sid: String): SimpleUnit {
    return SimpleUnit(
        id = id,
        name = name ?: "",
        iconUrl = iconUrl + "?sid=$sid",
        trackSpeed = property?.trackSpeed
    )
}

fun ProfileFieldData.toProfileField(): ProfileField {
    return ProfileField(
        id = id,
        name = name,
        value = value
    )
}

/**
 * The domain update time is taken from updateTime, so two timelines with the same update time get the same
 * id.
 */
fun VideoTimelineModel.toVideoTimeline(): VideoTimelineDomain {
    // Segments keep their input order, and each carries only its start and end times.
    return VideoTimelineDomain(
        updateTime = updateTime,
        startTime = startTime,
        endTime = endTime,
        timelineSegments = timelines.map { TimelineSegmentDomain(it.startTime, it.endTime) }
    )
}
