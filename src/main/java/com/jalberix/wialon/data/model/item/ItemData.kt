/*
 * Defines the keys under which an item's values are stored in the inherited fields map.
 */
package com.jalberix.wialon.data.model.item

/**
 * Item whose values live in the fields map keyed by Field.
 */
abstract class ItemData : MappedData<ItemData.Field, Any?>() {

    /**
     * Returns the inherited map itself, so a subclass writing to it changes this item's stored
     * values.
     */
    @JvmName("fieldsMap")
    protected fun getFields(): MutableMap<Field, Any?> = fields

    /**
     * Keys of the fields map; values are stored as Any?, so a reader must cast to the type it
     * expects.
     */
    enum class Field {
        ID,
        UID,
        NAME,
        HARDWARE,
        FIRST_PHONE,
        SECOND_PHONE,
        ICON_URL,
        CHANGE_ICON_COUNTER,
        USER_ACCESS_LEVEL,
        MEASURE_SYSTEM,
        POSITION,
        PROPERTY,
        VIDEO_PARAMS,
        ENGINE_HOURS_COUNTER,
        MILEAGE_COUNTER,
        GPRS_COUNTER,
        SENSORS,
        PROFILE_FIELDS,
        COMMANDS,
        PARAMETERS,
        MESSAGE_TIME,
        MESSAGE_FLAG,
        UNIT_CONNECTION_STATUS,
        MOBILE_APP,
        CAN_CHANGE_PASSWORD,
        NOTIFICATIONS,
        REPORTS_TEMPLATES,
        GEOFENCES,
        GEOFENCES_GROUPS,
        DRIVERS
    }
}
