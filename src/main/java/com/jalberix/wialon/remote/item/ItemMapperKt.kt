/*
 * Converts remote models for items, sensors, positions, services, notifications and report
 * templates into the app's data classes. Single-object converters do the field mapping, and the
 * list and map variants apply them to each element, so a change to one converter reaches every
 * list built from it. Several converters assert ids and names with !!, so a null there throws
 * instead of giving a partial object. Unit conversion passes its id down so that each sensor and
 * profile field carries its owner.
 */
package com.jalberix.wialon.remote.item

import app.access2.ObjectType
import com.jalberix.wialon.data.model.CommandData
import com.jalberix.wialon.data.model.GroupData
import com.jalberix.wialon.data.model.PositionData
import com.jalberix.wialon.data.model.ProfileFieldData
import com.jalberix.wialon.data.model.ProfileTypeLibraryItemData
import com.jalberix.wialon.data.model.ResourceData
import com.jalberix.wialon.data.model.SensorData
import com.jalberix.wialon.data.model.UserData
import com.jalberix.wialon.data.model.UserServicesData
import com.jalberix.wialon.data.model.VideoParamsData
import com.jalberix.wialon.data.model.item.MobileAppData
import com.jalberix.wialon.data.model.item.Trailer
import com.jalberix.wialon.data.model.item.UnitData
import com.jalberix.wialon.data.model.item.UnitPropertyData
import com.jalberix.wialon.data.model.item.UserPropertyData
import com.jalberix.wialon.data.repository.notification.NotificationData
import com.jalberix.wialon.data.repository.notification.NotificationTemplateDetailed
import com.jalberix.wialon.data.repository.reports.BindingData
import com.jalberix.wialon.data.repository.reports.ItemTypeData
import com.jalberix.wialon.data.repository.reports.ReportTemplateData
import com.jalberix.wialon.data.repository.reports.ReportTemplateDetailsData
import com.jalberix.wialon.remote.commands.Command
import com.jalberix.wialon.remote.model.Features
import com.jalberix.wialon.remote.model.Item
import com.jalberix.wialon.remote.model.MobileAppModel
import com.jalberix.wialon.remote.model.NotificationTemplate
import com.jalberix.wialon.remote.model.Position
import com.jalberix.wialon.remote.model.ProfileField
import com.jalberix.wialon.remote.model.Property
import com.jalberix.wialon.remote.model.Sensor
import com.jalberix.wialon.remote.model.VideoParams
import com.jalberix.wialon.remote.model.reports.ReportBindingModel
import com.jalberix.wialon.remote.model.reports.ReportTemplateDetailsModel
import com.jalberix.wialon.remote.model.reports.ReportTemplateModel
import kotlin.math.roundToInt

fun Item.toResourceData(): ResourceData =
    ResourceData(id = id!!)

fun Collection<Item>.toResourceDataList(): List<ResourceData> =
    map { item -> item.toResourceData() }

/**
 * The owner id comes from the caller rather than the sensor, and the tenth argument is always null
 * here.
 */
fun Sensor.toSensorData(itemId: Long): SensorData =
    SensorData(itemId, id!!, name, type, description, metrics, sensorFlags, parameter, configuration, null, creationTime)

/**
 * Only the map values are converted and the keys are dropped. Capacity is preset to the map size,
 * and output order follows the map's iteration order.
 */
fun Map<Long, Sensor>.toSensorDataList(itemId: Long): List<SensorData> =
        ArrayList<SensorData>(size).apply {
            for ((_, sensor) in this@toSensorDataList) {
                add(sensor.toSensorData(itemId))
            }
        }

/**
 * The position is converted with the default measure system 0, so its speed is kept unconverted.
 * The last argument is the last message's time only when that message's type is "ud"; any other
 * type, or no message, gives null.
 */
fun Item.toUnitData(trailers: List<Trailer>?): UnitData =
    UnitData(id!!, uid, name, hardware, firstPhoneNumber, secondPhoneNumber, iconUrl, changeIconCounter, userAccessLevel,
        measureSystem, position?.toPositionData(),
        property?.toUnitPropertyData(),
        videoParams?.toVideoParamsData(),
        mileageCounter, engineHoursCounter, gprsCounter,
        sensors?.toSensorDataList(id!!),
        profileFields?.toProfileFieldDataList(id!!),
        commands?.toCommandDataList(),
        trailers,
        customFields,
        adminFields,
        parameters,
        netConn,
        if (lastMessage?.type == "ud") lastMessage?.time else null
    )

fun Property.toUnitPropertyData(): UnitPropertyData =
        UnitPropertyData(imageRotation, videoTimeline, trackSpeed)

/**
 * id, resourceId, name, measureSystem and userAccessLevel must all be non-null or this throws,
 * while a missing property falls back to a default UserPropertyData. The last argument is true
 * when fl is null or bit 0x2 is clear: fl = 5 gives true and fl = 6 gives false.
 */
fun Item.toUserData(features: Features?): UserData =
   UserData(
       id!!, resourceId!!, name!!, measureSystem!!,
       property?.toUserPropertyData() ?: UserPropertyData(), features?.toUserServicesData(),
       userAccessLevel!!, mobileAppsModels?.values?.toMobileAppDataList(), fl == null || fl!! and 0x2 == 0
   )

/**
 * The monitoring mode is true only when it equals 1, and null gives false. The direction value is
 * true when bit 0x2 is set, so 3 gives true, 1 gives false and null stays null.
 */
fun Property.toUserPropertyData(): UserPropertyData =
        UserPropertyData(email, monitoringMode != null && monitoringMode == 1, mobileMonitoringUnitIds, hostingMonitoringUnitIds,
        hostingMonitoringUnitsCreatedIds, mobileMonitoringUnitsCreatedIds, mobileMonitoringGroupIds, hostingMonitoringGroupIds,
        mapLayer, geofenceInsteadAddress, geoDataSource, timeZone, addressFormat,
        if (showDirection != null) showDirection!! and 0x2 == 0x2 else null, userNotifications,
        mapZonesOld, mapZones, znsn, zlg, ringtoneId, gprsDuration, moveDuration, mapSettings, newMonitoringMode)

/**
 * Each flag reads the same map with either the enabled test (value 1) or the available test
 * (present and not -1). The notifications flag is inverted: if "notifications.all" is available,
 * the flag is true unless that entry is 1; otherwise it is true unless "notifications" is 1. For
 * example, {"notifications.all": 0} gives true. The final list holds every key whose value is 1,
 * or is empty for a null map.
 */
fun Features.toUserServicesData(): UserServicesData = UserServicesData(
    isServiceEnabled(allowedServices, "google_service"),
    isServiceEnabled(allowedServices, "own_google_service"),
    isServiceEnabled(allowedServices, "messages"),
    isServiceEnabled(allowedServices, "locator"),
    isServiceAvailable(allowedServices, "videomonitoring"),
    isServiceEnabled(allowedServices, "videoBilling"),
    isServiceEnabled(allowedServices, "monitoring_dashboard"),
    isServiceAvailable(allowedServices, "reporttemplates") || isServiceAvailable(allowedServices, "reporttemplates.all"),
    isServiceAvailable(allowedServices, "zones_library"),
    isServiceAvailable(allowedServices, "drivers"),
    if (isServiceAvailable(allowedServices, "notifications.all")) !isServiceEnabled(allowedServices, "notifications.all")
    else !isServiceEnabled(allowedServices, "notifications"),
    isServiceAvailable(allowedServices, "notifications"),
    isServiceAvailable(allowedServices, "notifications.all"),
    isServiceEnabled(allowedServices, "notifications.action.event"),
    isServiceEnabled(allowedServices, "notifications.action.mobile_apps"),
    isServiceEnabled(allowedServices, "notifications.trigger.geozone"),
    isServiceEnabled(allowedServices, "notifications.trigger.alarm"),
    isServiceEnabled(allowedServices, "notifications.trigger.msg_param"),
    isServiceEnabled(allowedServices, "notifications.trigger.speed"),
    isServiceAvailable(allowedServices, "mobile_apps"),
    isServiceEnabled(allowedServices, "unit_sensors") || isServiceEnabled(allowedServices, "sensors.all"),
    allowedServices?.filterValues { it == 1 }?.map { it.key } ?: emptyList()
)

/**
 * True only when the map is non-null and holds the key with value exactly 1; a value of 0 or -1,
 * or a missing key, gives false.
 */
fun isServiceEnabled(allowedServices: Map<String, Int>?, service: String): Boolean =
        allowedServices != null && allowedServices.containsKey(service) && allowedServices[service] == 1

/**
 * Looser than isServiceEnabled: any present value except -1 counts, so 0 and 1 both give true, and
 * a missing key gives false.
 */
fun isServiceAvailable(allowedServices: Map<String, Int>?, service: String): Boolean =
        allowedServices != null && allowedServices.containsKey(service) && allowedServices[service] != -1

/**
 * Trailers default to null, and the same trailer list is passed to every unit.
 */
fun Collection<Item>.toUnitDataList(trailers: List<Trailer>? = null): List<UnitData> =
    map { item -> item.toUnitData(trailers) }

fun Command.toCommandData(): CommandData =
    CommandData(name, commandType, params, accessLevel, linkType)

fun List<Command>.toCommandDataList(): List<CommandData> =
    map { it.toCommandData() }

/**
 * Returns null when the position has no time, instead of building one without a timestamp.
 */
fun Position.toPositionData(measureSystem: Int = 0): PositionData? {
    if (time != null) {
        val speed: Int
        when(measureSystem) {
            // Measure systems 0 and 3 keep the speed as it is, and any other value converts it:
            // 100 becomes 62.137 and rounds to 62.
            0, 3 -> speed = this.speed
            else -> speed = (this.speed * 0.62137).roundToInt() // speed converted from kilometers to miles
        }
        return PositionData(latitude, longitude, altitude, speed, course, satellitesCount, time!!, flag)
    } else {
        return null
    }
}

fun VideoParams.toVideoParamsData(): VideoParamsData? {
    if (statusFlags != null) {
        return VideoParamsData(statusFlags!!)
    } else {
        return null
    }
}

/**
 * Every access to the custom property and app settings is null-safe, so a missing sub-object only
 * leaves its arguments null.
 */
fun MobileAppModel.toMobileAppData(): MobileAppData = MobileAppData(id, name, registrationId, e, customProperty?.userId,
        customProperty?.userName, customProperty?.sl, customProperty?.soundName,
        appSettings?.appId, appSettings?.device, appSettings?.pushType, customProperty?.urlHash)

/**
 * controlType must be a JSON object with a string under "t" and an object under "p". These become
 * the control type and the control parameters, and if either is missing or of another kind, the
 * conversion throws. A null resource id becomes 0.
 */
fun NotificationTemplateDetailed.toNotificationDataFromDetailed(): NotificationData = NotificationData(
        id,
        name,
        text,
        activationTime,
        deactivationTime,
        maxAlarmCount,
        maxTimeBetween,
        timeOfAlarm,
        minDurationAlertState,
        minDurationPreviousState,
        periodOfControl,
        flags,
        timezone,
        language,
        itemsIds.toList(),
        actions,
        controlType.asJsonObject.get("t").asString,
        resourceId ?: 0,
       alarmCount,
       controlType.asJsonObject.get("p").asJsonObject,
        expression = expression,
        conditions = conditions
)

/**
 * Here the control type and parameters are already separate fields and pass through unchanged; a
 * null resource id becomes 0.
 */
fun NotificationTemplate.toNotificationData(): NotificationData = NotificationData(id, name, text,
        activationTime, deactivationTime, maxAlarmCount, maxTimeBetween, timeOfAlarm, minDurationAlertState,
        minDurationPreviousState, periodOfControl, flags, timezone, language, itemsIds.toList(),
        actions, controlType,
        resourceId ?: 0,
        alarmCount,
        controlParameters,
        expression = expression,
        conditions = conditions
)

fun ReportBindingModel.toBindingData(): BindingData =
    BindingData(
        unitBindings,
        groupBindings,
        unitsByGroupBinding,
        geoFencesBinding,
        geoFencesGroupBinding
    )

/**
 * Only four template types map to ItemTypeData, and any other type throws
 * IllegalArgumentException. toFilteredReportTemplateDataList drops those types first so that this
 * cannot happen there.
 */
fun ReportTemplateModel.toReportTemplateData(): ReportTemplateData =
    ReportTemplateData(id, when(templateType) {
        "avl_unit_group" -> ItemTypeData.GROUPS
        "avl_geozone" -> ItemTypeData.GEOFENCES
        "avl_geozones_group" -> ItemTypeData.GEOFENCES_GROUPS
        "avl_unit" -> ItemTypeData.UNITS
        else -> throw IllegalArgumentException("Invalid ItemType = ${this.templateType}")
    }, name,
    resourceId ?: 0
    )

fun ReportTemplateDetailsModel.toReportTemplateDetailsData(bindings: BindingData): ReportTemplateDetailsData =
        ReportTemplateDetailsData(id, name, templateType, bindings)

fun Collection<MobileAppModel>.toMobileAppDataList(): List<MobileAppData> =
        map { it.toMobileAppData() }

/**
 * Each key selects the converter for its list. Units become UnitData without trailers, unit groups
 * become GroupData, and any other key makes the whole call throw. The values are typed List<*>
 * because the element type differs from key to key.
 */
fun Map<ObjectType, List<Item>>.groupItemsByCategory(): Map<ObjectType, List<*>> =
    mapValues { (type, item) ->
        when (type) {
            ObjectType.AVL_UNIT -> item.toUnitDataList()
            ObjectType.AVL_UNIT_GROUP -> item.toGroupDataList()
            else -> throw IllegalArgumentException("There is no parser for $type")
        }
    }

fun Collection<ReportTemplateModel>.toReportTemplateDataList(): List<ReportTemplateData> =
        map { it.toReportTemplateData() }

/**
 * id, name and unitIds must be non-null or this throws; iconUrl may be null.
 */
fun Item.toGroupData(): GroupData =
    GroupData(id!!, name!!, iconUrl, unitIds!!)

fun Collection<Item>.toGroupDataList(): List<GroupData> =
    map { it.toGroupData() }

fun Collection<NotificationTemplate>.toNotificationDataList(): List<NotificationData> =
        map { it.toNotificationData() }

fun ProfileField.toProfileFieldData(itemId: Long): ProfileFieldData =
    ProfileFieldData(itemId, id!!, name, value)

/**
 * Like the sensor variant, the keys are dropped and each value is tagged with the caller's item
 * id, in the map's iteration order.
 */
fun Map<Int, ProfileField>.toProfileFieldDataList(itemId: Long): List<ProfileFieldData> =
        ArrayList<ProfileFieldData>(size).apply {
            this@toProfileFieldDataList.forEach { add(it.value.toProfileFieldData(itemId))}
        }

fun ProfileType.toProfileTypeLibraryItemData(): ProfileTypeLibraryItemData =
    ProfileTypeLibraryItemData(key, name, comment)

fun Collection<ProfileType>.toProfileTypeLibraryItemDataList(): List<ProfileTypeLibraryItemData> =
    map { it.toProfileTypeLibraryItemData() }

/**
 * Keeps only the four template types that toReportTemplateData accepts, so the mapping after the
 * filter never throws and any other template is dropped silently.
 */
fun Collection<ReportTemplateModel>.toFilteredReportTemplateDataList(): List<ReportTemplateData> =
    this.filter { it.templateType == "avl_unit_group"
            || it.templateType == "avl_unit"
            || it.templateType == "avl_geozone"
            || it.templateType == "avl_geozones_group" }.map { it.toReportTemplateData() }
