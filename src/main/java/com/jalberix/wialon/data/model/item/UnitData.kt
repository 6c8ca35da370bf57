/*
 * Holds a tracked unit's attributes in the keyed `fields` map inherited from ItemData and exposes
 * each one as a typed property. Each getter reads its entry with a cast, and each setter, almost
 * all of them private, writes the entry back. The full constructor fills every entry in turn. The
 * three-argument constructor stores only the id plus one value handed to the inherited put.
 * Setting the position also copies its flag and time into the message entries, so those two follow
 * the latest position that carries them. Trailers, custom fields and admin fields live in ordinary
 * properties outside the map.
 */
package com.jalberix.wialon.data.model.item

import com.jalberix.wialon.data.model.CommandData
import com.jalberix.wialon.data.model.ParameterData
import com.jalberix.wialon.data.model.PositionData
import com.jalberix.wialon.data.model.ProfileFieldData
import com.jalberix.wialon.data.model.SensorData
import com.jalberix.wialon.data.model.VideoParamsData

class UnitData : ItemData {

    /**
     * Each key that the map-backed properties below read is listed here; trailer, customFields and
     * adminFields have no key.
     */
    override val availableFields: Set<ItemData.Field> = setOf(
        ItemData.Field.ID,
        ItemData.Field.UID,
        ItemData.Field.NAME,
        ItemData.Field.HARDWARE,
        ItemData.Field.FIRST_PHONE,
        ItemData.Field.SECOND_PHONE,
        ItemData.Field.ICON_URL,
        ItemData.Field.CHANGE_ICON_COUNTER,
        ItemData.Field.USER_ACCESS_LEVEL,
        ItemData.Field.MEASURE_SYSTEM,
        ItemData.Field.POSITION,
        ItemData.Field.PROPERTY,
        ItemData.Field.VIDEO_PARAMS,
        ItemData.Field.ENGINE_HOURS_COUNTER,
        ItemData.Field.MILEAGE_COUNTER,
        ItemData.Field.GPRS_COUNTER,
        ItemData.Field.SENSORS,
        ItemData.Field.PROFILE_FIELDS,
        ItemData.Field.COMMANDS,
        ItemData.Field.PARAMETERS,
        ItemData.Field.MESSAGE_TIME,
        ItemData.Field.MESSAGE_FLAG,
        ItemData.Field.UNIT_CONNECTION_STATUS
    )

    var id: Long
        get() = fields[ItemData.Field.ID]!! as Long
        private set(value) {
            fields[ItemData.Field.ID] = value
        }

    var uid: String?
        get() = fields[ItemData.Field.UID] as? String
        private set(value) {
            fields[ItemData.Field.UID] = value
        }

    var name: String?
        get() = fields[ItemData.Field.NAME] as? String
        private set(value) {
            fields[ItemData.Field.NAME] = value
        }

    var hardware: Long?
        get() = fields[ItemData.Field.HARDWARE] as? Long
        private set(value) {
            fields[ItemData.Field.HARDWARE] = value
        }

    var firstPhoneNumber: String?
        get() = fields[ItemData.Field.FIRST_PHONE] as? String
        private set(value) {
            fields[ItemData.Field.FIRST_PHONE] = value
        }

    var secondPhoneNumber: String?
        get() = fields[ItemData.Field.SECOND_PHONE] as? String
        private set(value) {
            fields[ItemData.Field.SECOND_PHONE] = value
        }

    var iconUrl: String?
        get() = fields[ItemData.Field.ICON_URL] as? String
        private set(value) {
            fields[ItemData.Field.ICON_URL] = value
        }

    var changeIconCounter: Int?
        get() = fields[ItemData.Field.CHANGE_ICON_COUNTER] as? Int
        private set(value) {
            fields[ItemData.Field.CHANGE_ICON_COUNTER] = value
        }

    var userAccessLevel: Long?
        get() = fields[ItemData.Field.USER_ACCESS_LEVEL] as? Long
        private set(value) {
            fields[ItemData.Field.USER_ACCESS_LEVEL] = value
        }

    var measureSystem: Int?
        get() = fields[ItemData.Field.MEASURE_SYSTEM] as? Int
        private set(value) {
            fields[ItemData.Field.MEASURE_SYSTEM] = value
        }

    var position: PositionData?
        get() = fields[ItemData.Field.POSITION] as? PositionData
        private set(value) {
            fields[ItemData.Field.POSITION] = value
            // Message flag and time are only updated when the position carries them
            value?.flag?.toLong()?.let { fields[ItemData.Field.MESSAGE_FLAG] = it }
            value?.time?.let { fields[ItemData.Field.MESSAGE_TIME] = it }
        }

    var property: UnitPropertyData?
        get() = fields[ItemData.Field.PROPERTY] as? UnitPropertyData
        private set(value) {
            fields[ItemData.Field.PROPERTY] = value
        }

    var videoParams: VideoParamsData?
        get() = fields[ItemData.Field.VIDEO_PARAMS] as? VideoParamsData
        private set(value) {
            fields[ItemData.Field.VIDEO_PARAMS] = value
        }

    var mileageCounter: Long?
        get() = fields[ItemData.Field.MILEAGE_COUNTER] as? Long
        private set(value) {
            fields[ItemData.Field.MILEAGE_COUNTER] = value
        }

    var engineHoursCounter: Long?
        get() = fields[ItemData.Field.ENGINE_HOURS_COUNTER] as? Long
        private set(value) {
            fields[ItemData.Field.ENGINE_HOURS_COUNTER] = value
        }

    var gprsCounter: Long?
        get() = fields[ItemData.Field.GPRS_COUNTER] as? Long
        private set(value) {
            fields[ItemData.Field.GPRS_COUNTER] = value
        }

    var sensors: List<SensorData>?
        get() = fields[ItemData.Field.SENSORS] as? List<SensorData>
        private set(value) {
            fields[ItemData.Field.SENSORS] = value
        }

    var profileFields: List<ProfileFieldData>?
        get() = fields[ItemData.Field.PROFILE_FIELDS] as? List<ProfileFieldData>
        private set(value) {
            fields[ItemData.Field.PROFILE_FIELDS] = value
        }

    var commands: List<CommandData>?
        get() = fields[ItemData.Field.COMMANDS] as? List<CommandData>
        private set(value) {
            fields[ItemData.Field.COMMANDS] = value
        }

    /**
     * These three are plain stored properties rather than map entries, so they have public setters
     * and never appear in `fields`.
     */
    var trailer: List<Trailer>? = null

    var customFields: Map<Long, Pair<String?, String?>>? = null

    var adminFields: Map<Long, Pair<String?, String?>>? = null

    var parameters: List<ParameterData>?
        get() = fields[ItemData.Field.PARAMETERS] as? List<ParameterData>
        private set(value) {
            fields[ItemData.Field.PARAMETERS] = value
        }

    var messageTime: Long?
        get() = fields[ItemData.Field.MESSAGE_TIME] as? Long
        set(value) {
            fields[ItemData.Field.MESSAGE_TIME] = value
        }

    var messageFlag: Long?
        get() = fields[ItemData.Field.MESSAGE_FLAG] as? Long
        private set(value) {
            fields[ItemData.Field.MESSAGE_FLAG] = value
        }

    var unitConnectionStatus: Int?
        get() = fields[ItemData.Field.UNIT_CONNECTION_STATUS] as? Int
        private set(value) {
            fields[ItemData.Field.UNIT_CONNECTION_STATUS] = value
        }

    /**
     * Sets no entries itself, so the id getter throws until an id is stored.
     */
    constructor() : super()

    constructor(
        id: Long,
        uid: String?,
        name: String?,
        hardware: Long?,
        firstPhoneNumber: String?,
        secondPhoneNumber: String?,
        iconUrl: String?,
        changeIconCounter: Int?,
        userAccessLevel: Long?,
        measureSystem: Int?,
        position: PositionData?,
        property: UnitPropertyData?,
        videoParams: VideoParamsData? = null,
        mileageCounter: Long?,
        engineHoursCounter: Long?,
        gprsCounter: Long?,
        sensors: List<SensorData>?,
        profileFields: List<ProfileFieldData>?,
        commands: List<CommandData>? = null,
        trailer: List<Trailer>? = null,
        customFields: Map<Long, Pair<String, String>>? = null,
        adminFields: Map<Long, Pair<String, String>>? = null,
        parameters: List<ParameterData>? = null,
        unitConnectionStatus: Int? = null,
        messageTime: Long? = null
    ) : this() {
        // The setters run in this order, and each writes its key even when the argument is null,
        // leaving that key present with a null value.
        this.id = id
        this.uid = uid
        this.name = name
        this.hardware = hardware
        this.firstPhoneNumber = firstPhoneNumber
        this.secondPhoneNumber = secondPhoneNumber
        this.iconUrl = iconUrl
        this.changeIconCounter = changeIconCounter
        this.userAccessLevel = userAccessLevel
        this.measureSystem = measureSystem
        // Worked case: a position whose time is 1000 with a null messageTime argument leaves
        // messageTime at 1000, while an argument of 2000 replaces it with 2000.
        this.position = position
        this.property = property
        this.videoParams = videoParams
        this.mileageCounter = mileageCounter
        this.engineHoursCounter = engineHoursCounter
        this.gprsCounter = gprsCounter
        this.sensors = sensors
        this.profileFields = profileFields
        this.trailer = trailer
        // The argument holds non-null String pairs and is stored under the wider nullable-pair
        // type, which the read-only Map's covariance allows.
        this.customFields = customFields
        this.adminFields = adminFields
        this.parameters = parameters
        this.commands = commands
        this.unitConnectionStatus = unitConnectionStatus
        // Runs after position, so a non-null argument replaces the time copied from the position.
        messageTime?.let { this.messageTime = it }
    }

    /**
     * The id goes through its private setter, but the single field/value pair goes to the
     * inherited put rather than to any typed setter above.
     */
    constructor(id: Long, field: ItemData.Field, value: Any) : this() {
        this.id = id
        put(field, value)
    }
}
