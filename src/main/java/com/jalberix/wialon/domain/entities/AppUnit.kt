package com.jalberix.wialon.domain.entities

import app.usecase.Named

/**
 * Domain representation of a unit with its appearance, telemetry and access settings.
 */
data class AppUnit(
    val id: Long,
    val uid: String?,
    override val name: String,
    val hardware: Long?,
    val firstPhoneNumber: String?,
    val secondPhoneNumber: String?,
    val iconUrl: String?,
    val changeIconCounter: Int?,
    val userAccessLevel: Long?,
    val measureSystem: Int?,
    val userMeasureSystem: Int?,
    val position: Position?,
    val mileageCounter: Long?,
    val engineHoursCounter: Long?,
    val gprsCounter: Long?,
    val sensor: List<Sensor>?,
    val profileFields: List<ProfileField>?,
    var trailer: List<Pair<String, String>>? = null,
    var parameters: List<Parameter>? = null,
    var customFields: Map<Long, Pair<String, String>>? = null,
    var adminFields: Map<Long, Pair<String, String>>? = null,
    val isIconRotate: Int? = null,
    var address: List<Address>? = null,
    var showDirection: Boolean = false,
    var hasCommands: Boolean = false,
    var hasReportTemplates: Boolean = false,
    val serverTime: ServerTime? = null,
    val connectionStatus: Int? = null,
    var lastUpdate: Long? = null,
    var videoSettings: List<Triple<Int, Int, String>>? = null,
    var videoCommands: List<String>? = null,
    var videoTimeline: VideoTimelineDomain? = null,
    var attachedDrivers: List<Driver>? = null,
    var trackSpeed: String,
    var isVideoUnit: Boolean = false,
    var hasVideoLivestreams: Boolean = false,
    var hasVideoPlayback: Boolean = false,
    var hasVideoFiles: Boolean = false,
    var hasFullVideoManagementAccess: Boolean = false,
) : Named()
