/*
 * Turns domain entities for units, sensors, positions, states, drivers and video data into the
 * app's model types, and orders unit and group lists by name. toUnit and toUnitWithState sit at
 * the top. They call the per-entity converters below for position, sensors, profile fields,
 * parameters, addresses, video timeline and drivers, and call toVideoSettings for cameras. A
 * nullable child collection stays null rather than becoming empty. Video settings are the
 * exception and are always built. The functions keep no state, so they can be called in any order.
 */
package app.mapping

import app.main.visibility.GroupItem
import app.model.AttachedDriver
import app.model.ColorLabel
import app.model.GroupInfo
import app.model.ItemModel
import app.model.Position2
import app.model.ProfileFieldModel
import app.model.SensorModel
import app.model.SensorState2
import app.model.TimedValue
import app.model.TimelinePresentation
import app.model.UnitModel
import app.model.UnitStateModel
import app.model.VideoTimelineModel2
import app.usecase.NaturalOrderComparator
import com.jalberix.wialon.domain.entities.Address
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.Driver
import com.jalberix.wialon.domain.entities.Parameter
import com.jalberix.wialon.domain.entities.Point
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.ProfileField
import com.jalberix.wialon.domain.entities.Sensor
import com.jalberix.wialon.domain.entities.SimpleUnit
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.domain.entities.VideoTimelineDomain
import lannenia.CameraPresentation
import lannenia.VideoSettings

/**
 * Wraps the mapped result with toMutableList, so the returned List is backed by a mutable copy; an
 * empty input gives an empty list.
 */
fun Collection<ProfileField>.toProfileFieldList(): List<ProfileFieldModel> = map { it.toProfileField() }.toMutableList()

/**
 * Returns a new list ordered by name through NaturalOrderComparator and leaves the receiver as it
 * is.
 */
fun List<UnitModel>.sortUnitsByName(): List<UnitModel> = sortedWith { o, o1 ->
    val comparator = NaturalOrderComparator()
    comparator.compare(o.name, o1.name)
}

/**
 * Wraps each SimpleUnit in a GroupItem built from its id, name, icon URL and false as the fourth
 * ItemModel argument, then orders the items by name as the unit lists are ordered.
 */
fun toSortedUnitItems(units: List<SimpleUnit>): List<GroupItem> = units
    .map { GroupItem(ItemModel(it.id, it.name, it.iconUrl, false)) }
    .sortedWith { n, n1 ->
        val comparator = NaturalOrderComparator()
        comparator.compare(n.name, n1.name)
    }

/**
 * Builds one CameraPresentation per triple, in list order. The second value is passed through and
 * also tested for its lowest bit, and a missing name becomes an empty string. For example, (null,
 * 3, null) at index 2 gives id 2, name "", value 3 and flag true, since 3 and 1 is 1; a second
 * value of 4 would give false.
 */
fun toVideoSettings(videoSettings: List<Triple<Int?, Int, String?>>): VideoSettings {
    return VideoSettings(ArrayList()).apply {
        // a camera without its own id takes its index in the list
        videoSettings.forEachIndexed { id, one ->
            cameras.add(CameraPresentation(one.first ?: id, one.third ?: "", one.second, (one.second and 1) != 0))
        }
    }
}

/**
 * Orders groups by name the same way units are ordered and returns a new list.
 */
fun List<GroupInfo>.sortEntriesByName() = sortedWith { e, e1 ->
    val comparator = NaturalOrderComparator()
    comparator.compare(e.name, e1.name)
}

/**
 * Only latitude and longitude come from the point; altitude, speed, course, satellites, time and
 * flag are zero. A null coordinate throws a NullPointerException.
 */
fun Point.toLocation() = Position2(latitude!!, longitude!!, 0.0, 0, 0, 0, 0L, 0L)

fun Collection<Sensor>.toSensorList(): List<SensorModel> = map { it.toSensorItem() }

/**
 * Converts every unit through toUnit before sorting, so each UnitModel returned here has a null
 * state.
 */
fun List<AppUnit>.toSortedUnitList(): List<UnitModel> = map { it.toUnit() }.sortedWith { o, o1 ->
    val comparator = NaturalOrderComparator()
    comparator.compare(o.name, o1.name)
}

fun Address.toAddressItem() = ColorLabel(name, color)

fun Parameter.toParameterItem() = TimedValue(name, value, time)

/**
 * All eight fields are passed by position, so their order must match the Position2 constructor.
 */
fun Position.toPosition() = Position2(latitude, longitude, altitude, speed, course, satellitesCount, time, flag)

fun ProfileField.toProfileField() = ProfileFieldModel(id, name, value)

fun Sensor.toSensorItem() = SensorModel(
    unitId,
    sensorId,
    name,
    type,
    description,
    metrics,
    sensorFlags,
    parameter,
    appearInPopup,
    position,
    value
)

/**
 * Builds a UnitModel with no state; the mapping is repeated in toUnitWithState, so a field change
 * here must be made there too. A null uid becomes an empty string and a null videoSettings becomes
 * an empty camera list.
 */
fun AppUnit.toUnit() = UnitModel(
    id = id,
    uid = uid ?: "",
    name = name,
    hardware = hardware,
    firstPhoneNumber = firstPhoneNumber,
    secondPhoneNumber = secondPhoneNumber,
    iconUrl = iconUrl,
    changeIconCounter = changeIconCounter,
    userAccessLevel = userAccessLevel,
    measureSystem = measureSystem,
    userMeasureSystem = userMeasureSystem,
    position = position?.toPosition(),
    state = null,
    sensors = sensor?.toSensorList(),
    profileFields = profileFields?.toProfileFieldList(),
    mileageCounter = mileageCounter,
    engineHoursCounter = engineHoursCounter,
    gprsCounter = gprsCounter,
    trailer = trailer,
    parameters = parameters?.toParameterList(),
    customFields = customFields,
    adminFields = adminFields,
    isIconRotate = isIconRotate,
    address = address?.toAddressList(),
    showDirection = showDirection,
    hasCommands = hasCommands,
    hasReportTemplates = hasReportTemplates,
    connectionStatus = connectionStatus,
    serverTimeInMs = serverTime?.timeInMs,
    serverTimeZone = serverTime?.timeZone,
    lastMessageTime = lastUpdate,
    videoSettings = toVideoSettings(videoSettings ?: listOf()),
    videoCommands = videoCommands,
    videoTimeline = videoTimeline?.toVideoTimeline(),
    attachedDrivers = attachedDrivers?.toDriverList(),
    trackSpeed = trackSpeed,
    isVideoUnit = isVideoUnit,
    hasVideoLivestreams = hasVideoLivestreams,
    hasVideoPlayback = hasVideoPlayback,
    hasVideoFiles = hasVideoFiles,
    hasFullVideoManagementAccess = hasFullVideoManagementAccess
)

/**
 * Maps exactly as toUnit does except that state goes through toUnitStateItem; a null state gives
 * the same result as toUnit.
 */
fun AppUnit.toUnitWithState(state: UnitState?) = UnitModel(
    id = id,
    uid = uid ?: "",
    name = name,
    hardware = hardware,
    firstPhoneNumber = firstPhoneNumber,
    secondPhoneNumber = secondPhoneNumber,
    iconUrl = iconUrl,
    changeIconCounter = changeIconCounter,
    userAccessLevel = userAccessLevel,
    measureSystem = measureSystem,
    userMeasureSystem = userMeasureSystem,
    position = position?.toPosition(),
    state = state?.toUnitStateItem(),
    sensors = sensor?.toSensorList(),
    profileFields = profileFields?.toProfileFieldList(),
    mileageCounter = mileageCounter,
    engineHoursCounter = engineHoursCounter,
    gprsCounter = gprsCounter,
    trailer = trailer,
    parameters = parameters?.toParameterList(),
    customFields = customFields,
    adminFields = adminFields,
    isIconRotate = isIconRotate,
    address = address?.toAddressList(),
    showDirection = showDirection,
    hasCommands = hasCommands,
    hasReportTemplates = hasReportTemplates,
    connectionStatus = connectionStatus,
    serverTimeInMs = serverTime?.timeInMs,
    serverTimeZone = serverTime?.timeZone,
    lastMessageTime = lastUpdate,
    videoCommands = videoCommands,
    videoSettings = toVideoSettings(videoSettings ?: listOf()),
    videoTimeline = videoTimeline?.toVideoTimeline(),
    attachedDrivers = attachedDrivers?.toDriverList(),
    trackSpeed = trackSpeed,
    isVideoUnit = isVideoUnit,
    hasVideoLivestreams = hasVideoLivestreams,
    hasVideoPlayback = hasVideoPlayback,
    hasVideoFiles = hasVideoFiles,
    hasFullVideoManagementAccess = hasFullVideoManagementAccess
)

/**
 * Flattens the from and to points into time, longitude and latitude arguments, longitude first. A
 * missing point makes all three of its values null. Absent sensor states stay null; otherwise each
 * becomes a SensorState2 with its interval descriptions copied one by one.
 */
fun UnitState.toUnitStateItem() = UnitStateModel(
    from?.timeMs,
    from?.longitude,
    from?.latitude,
    to?.timeMs,
    to?.longitude,
    to?.latitude,
    state,
    ignition,
    fuelLevel,
    chargeLevel,
    maxSpeed,
    currSpeed,
    avgSpeed,
    avgSpeedWithMetrics,
    distance,
    distanceWithMetrics,
    odometer,
    course,
    altitude,
    serverTime?.timeInMs,
    serverTime?.timeZone,
    sensorStates?.map {
        SensorState2(
            it.sensorId, it.type, it.name, it.value, it.areTextParams,
            it.intervalDescriptions.map { desc -> SensorState2.IntervalDescription(desc.value, desc.color, desc.text) }, it.appearInPopup
        )
    }
)

fun Collection<Parameter>.toParameterList() = map { it.toParameterItem() }

fun List<Address>.toAddressList() = map { it.toAddressItem() }

fun Driver.toDriver() = AttachedDriver(id, name, phone, boundUnitId, resourceId)

/**
 * Keeps the timeline bounds and reduces each segment to a TimelinePresentation of its start and
 * end time; no segments give an empty list.
 */
fun VideoTimelineDomain.toVideoTimeline() = VideoTimelineModel2(
    updateTime = updateTime,
    startTime = startTime,
    endTime = endTime,
    timelines = timelineSegments.map { TimelinePresentation(it.startTime, it.endTime) }
)

fun Collection<Driver>.toDriverList() = map { it.toDriver() }
