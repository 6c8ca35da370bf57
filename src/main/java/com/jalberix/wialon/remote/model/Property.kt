/*
 * Plain mutable holder with no logic, filled one field at a time. Display and map settings are
 * nullable Ints or Strings, unit id sets are List<Long>, and the group maps go from a Long key to
 * a list of Long ids.
 */
package com.jalberix.wialon.remote.model

import com.jalberix.wialon.data.model.MonitoringMode
import com.jalberix.wialon.data.model.UserNotificationModel
import com.jalberix.wialon.data.model.VideoTimelineModel

/**
 * Custom properties of a unit or user ("prp"), as read by parseProperty and parseNotifications;
 * every field stays null when its key is absent.
 */
class Property {
    var gprsDuration: Long? = null
    var moveDuration: Long? = null
    var mapLayer: Int? = null
    var ringtoneId: Int? = null
    var timeZone: Int? = null
    var showDirection: Int? = null
    var imageRotation: Int? = null
    var monitoringMode: Int? = null
    /**
     * This is the one non-null field. It starts as MonitoringMode.NOT_SET, so an absent value
     * reads as NOT_SET rather than null, while the raw Int stays in monitoringMode.
     */
    var newMonitoringMode: MonitoringMode = MonitoringMode.NOT_SET
    var mapSettings: Int? = null
    var groupUnits: Int? = null
    var trafficLayer: Int? = null
    var unitIcons: Int? = null
    var unitNames: Int? = null
    var driverNames: Int? = null
    var mapProperties: Int? = null
    var geofences: Int? = null
    var geofenceInsteadAddress: Int? = null
    var geoDataSource: String? = null
    var mobileMonitoringUnitIds: List<Long>? = null
    var hostingMonitoringUnitIds: List<Long>? = null
    var hostingMonitoringUnitsCreatedIds: List<Long>? = null
    var mobileMonitoringUnitsCreatedIds: List<Long>? = null
    var mobileMonitoringGroupIds: Map<Long, List<Long>>? = null
    var hostingMonitoringGroupIds: Map<Long, List<Long>>? = null
    var email: String? = null
    var addressFormat: String? = null
    var mapZonesOld: String? = null
    var mapZones: String? = null
    var znsn: String? = null
    var zlg: String? = null
    var videoTimeline: VideoTimelineModel? = null
    var trackSpeed: String? = null
    var userNotifications: List<UserNotificationModel>? = null
}
