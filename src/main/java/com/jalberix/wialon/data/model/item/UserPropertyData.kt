/*
 * Holds a user's settings as entries of the inherited fields map, keyed by Field, and exposes each
 * entry through a typed property whose getter casts the stored value and whose setter writes it
 * back. The constructor takes each setting as an optional argument, and the init block passes each
 * one through the matching setter, so the map is filled once at construction. Most setters are
 * private. Outside code can change only the two map zone strings, the mobile unit and group ids
 * and the monitoring mode.
 */
package com.jalberix.wialon.data.model.item

import com.jalberix.wialon.data.model.MonitoringMode
import com.jalberix.wialon.data.model.UserNotificationModel

/**
 * isUserMustChangePassword is the only constructor value kept in its own backing field rather than
 * in fields. The defaults hosting = true and MonitoringMode.NOT_SET matter because the isHosting
 * and newMonitoringMode getters throw on a missing value.
 */
class UserPropertyData(
    email: String? = null,
    hosting: Boolean = true,
    mobileMonitoringUnitIds: List<Long>? = null,
    hostingMonitoringUnitIds: List<Long>? = null,
    hostingMonitoringUnitsCreatedIds: List<Long>? = null,
    mobileMonitoringUnitsCreatedIds: List<Long>? = null,
    mobileMonitoringGroupIds: Map<Long, List<Long>>? = null,
    hostingMonitoringGroupIds: Map<Long, List<Long>>? = null,
    mapLayer: Int? = null,
    geofenceInsteadAddress: Int? = null,
    geoDataSource: String? = null,
    timeZone: Int? = null,
    addressFormat: String? = null,
    showDirection: Boolean? = null,
    notifications: List<UserNotificationModel>? = null,
    mapZonesOld: String? = null,
    mapZones: String? = null,
    znsn: String? = null,
    zlg: String? = null,
    ringtoneId: Int? = null,
    gprsDuration: Long? = null,
    moveDuration: Long? = null,
    mapSettings: Int? = null,
    newMonitoringMode: MonitoringMode = MonitoringMode.NOT_SET,
    val isUserMustChangePassword: Boolean = false

) : PropertyData() {
    /**
     * Lists the 23 Field keys this user record declares. Property initializers run in declaration
     * order, so this set already exists when the init block below runs.
     */
    override val availableFields: Set<Field> = setOf(
        Field.EMAIL,
        Field.IS_HOSTING,
        Field.MAP_LAYER,
        Field.GEOFENCE_INSTEAD_ADDRESS,
        Field.MOBILE_MONU,
        Field.MOBILE_MONUNITSUPDATE,
        Field.HOSTING_MONU,
        Field.HOSTING_MONUNITSUPDATE,
        Field.MOBILE_MONGR,
        Field.HOSTING_MONGR,
        Field.TIME_ZONE,
        Field.ADDRESS_FORMAT,
        Field.SHOW_DIRECTION,
        Field.MESSAGES,
        Field.MAP_ZONES_OLD,
        Field.MAP_ZONES,
        Field.MAP_ZNSN,
        Field.MAP_ZLG,
        Field.RINGTONE_ID,
        Field.GPRS_DURATION,
        Field.MOVE_DURATION,
        Field.MONITORING_MODE,
        Field.MAP_SETTINGS
    )

    /**
     * The as? cast returns null both when the entry is null and when it holds a value of another
     * type, so a wrong type reads as an unset setting.
     */
    var addressFormat: String?
        get() = fields[Field.ADDRESS_FORMAT] as? String
        private set(value) {
            fields[Field.ADDRESS_FORMAT] = value
        }

    var email: String?
        get() = fields[Field.EMAIL] as? String
        private set(value) {
            fields[Field.EMAIL] = value
        }

    var geoDataSource: String?
        get() = fields[Field.GEO_DATA_SOURCE] as? String
        private set(value) {
            fields[Field.GEO_DATA_SOURCE] = value
        }

    var geofenceInsteadAddress: Int?
        get() = fields[Field.GEOFENCE_INSTEAD_ADDRESS] as? Int
        private set(value) {
            fields[Field.GEOFENCE_INSTEAD_ADDRESS] = value
        }

    /**
     * The as Long? cast lets null through but throws ClassCastException for a non-null value of
     * another type, such as an Int. The as? getters would return null for that value instead.
     */
    var gprsDuration: Long?
        get() = fields[Field.GPRS_DURATION] as Long?
        private set(value) {
            fields[Field.GPRS_DURATION] = value
        }

    /**
     * The as? check only confirms the value is a Map. Key and list element types are erased and
     * unchecked, so a wrong element type fails later, where an element is used as a Long.
     */
    var hostingMonitoringGroupIds: Map<Long, List<Long>>?
        get() = fields[Field.HOSTING_MONGR] as? Map<Long, List<Long>>
        private set(value) {
            fields[Field.HOSTING_MONGR] = value
        }

    var hostingMonitoringUnitIds: List<Long>?
        get() = fields[Field.HOSTING_MONU] as? List<Long>
        private set(value) {
            fields[Field.HOSTING_MONU] = value
        }

    var hostingMonitoringUnitsCreatedIds: List<Long>?
        get() = fields[Field.HOSTING_MONUNITSUPDATE] as? List<Long>
        private set(value) {
            fields[Field.HOSTING_MONUNITSUPDATE] = value
        }

    var mapLayer: Int?
        get() = fields[Field.MAP_LAYER] as? Int
        private set(value) {
            fields[Field.MAP_LAYER] = value
        }

    var mapSettings: Int?
        get() = fields[Field.MAP_SETTINGS] as? Int
        private set(value) {
            fields[Field.MAP_SETTINGS] = value
        }

    /**
     * Unlike most properties here, mapZones and mapZonesOld have public setters, so they can be
     * replaced after construction.
     */
    var mapZones: String?
        get() = fields[Field.MAP_ZONES] as? String
        set(value) {
            fields[Field.MAP_ZONES] = value
        }

    var mapZonesOld: String?
        get() = fields[Field.MAP_ZONES_OLD] as? String
        set(value) {
            fields[Field.MAP_ZONES_OLD] = value
        }

    var mobileMonitoringGroupIds: Map<Long, List<Long>>?
        get() = fields[Field.MOBILE_MONGR] as? Map<Long, List<Long>>
        set(value) {
            fields[Field.MOBILE_MONGR] = value
        }

    var mobileMonitoringUnitIds: List<Long>?
        get() = fields[Field.MOBILE_MONU] as? List<Long>
        set(value) {
            fields[Field.MOBILE_MONU] = value
        }

    var mobileMonitoringUnitsCreatedIds: List<Long>?
        get() = fields[Field.MOBILE_MONUNITSUPDATE] as? List<Long>
        private set(value) {
            fields[Field.MOBILE_MONUNITSUPDATE] = value
        }

    /**
     * Like gprsDuration, a stored value that is not a Long throws here rather than reading as
     * null.
     */
    var moveDuration: Long?
        get() = fields[Field.MOVE_DURATION] as Long?
        private set(value) {
            fields[Field.MOVE_DURATION] = value
        }

    /**
     * The non-null cast throws if the entry is null or not a MonitoringMode. The init block always
     * stores one, NOT_SET by default.
     */
    var newMonitoringMode: MonitoringMode
        get() = fields[Field.MONITORING_MODE] as MonitoringMode
        set(value) {
            fields[Field.MONITORING_MODE] = value
        }

    /**
     * The getter casts to MutableList while the setter accepts any List.
     */
    var notifications: List<UserNotificationModel>?
        get() = fields[Field.MESSAGES] as? MutableList<UserNotificationModel>
        private set(value) {
            fields[Field.MESSAGES] = value
        }

    /**
     * A stored non-Int value throws ClassCastException rather than giving null.
     */
    var ringtoneId: Int?
        get() = fields[Field.RINGTONE_ID] as Int?
        private set(value) {
            fields[Field.RINGTONE_ID] = value
        }

    var showDirection: Boolean?
        get() = fields[Field.SHOW_DIRECTION] as? Boolean
        private set(value) {
            fields[Field.SHOW_DIRECTION] = value
        }

    var timeZone: Int?
        get() = fields[Field.TIME_ZONE] as? Int
        private set(value) {
            fields[Field.TIME_ZONE] = value
        }

    var zlg: String?
        get() = fields[Field.MAP_ZLG] as? String
        private set(value) {
            fields[Field.MAP_ZLG] = value
        }

    var znsn: String?
        get() = fields[Field.MAP_ZNSN] as? String
        private set(value) {
            fields[Field.MAP_ZNSN] = value
        }

    /**
     * The !! throws NullPointerException if the entry is missing. It is safe to read only because
     * the init block always stores the hosting argument.
     */
    var isHosting: Boolean
        get() = fields[Field.IS_HOSTING]!! as Boolean
        private set(value) {
            fields[Field.IS_HOSTING] = value
        }

    /**
     * The this. prefix is required because the constructor parameters share the property names. A
     * bare email = email would refer to the read-only parameter and not compile. The superclass is
     * initialized before this block runs.
     */
    init {
        this.email = email
        this.isHosting = hosting
        this.mapLayer = mapLayer
        this.geofenceInsteadAddress = geofenceInsteadAddress
        this.geoDataSource = geoDataSource
        this.mobileMonitoringUnitIds = mobileMonitoringUnitIds
        this.hostingMonitoringUnitsCreatedIds = hostingMonitoringUnitsCreatedIds
        this.mobileMonitoringUnitsCreatedIds = mobileMonitoringUnitsCreatedIds
        this.hostingMonitoringUnitIds = hostingMonitoringUnitIds
        this.mobileMonitoringGroupIds = mobileMonitoringGroupIds
        this.hostingMonitoringGroupIds = hostingMonitoringGroupIds
        this.timeZone = timeZone
        this.addressFormat = addressFormat
        this.showDirection = showDirection
        this.notifications = notifications
        this.mapZonesOld = mapZonesOld
        this.mapZones = mapZones
        this.znsn = znsn
        this.zlg = zlg
        this.ringtoneId = ringtoneId
        this.gprsDuration = gprsDuration
        this.moveDuration = moveDuration
        this.mapSettings = mapSettings
        // This must stay assigned here, or the newMonitoringMode getter above would throw on first
        // read.
        this.newMonitoringMode = newMonitoringMode
    }
}
