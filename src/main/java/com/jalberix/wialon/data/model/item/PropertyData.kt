/*
 * Defines the keys of an item's property bag, kept in the inherited map with values of any type.
 */
package com.jalberix.wialon.data.model.item

/**
 * Property bag of an item, keyed by Field.
 */
abstract class PropertyData : MappedData<PropertyData.Field, Any?>() {

    /**
     * Each constant names one property; values are Any?, so a reader must know and cast the stored
     * type.
     */
    enum class Field {
        IMAGE_ROTATION,
        VIDEO_TIMELINE,
        TRACK_SPEED,
        EMAIL,
        IS_HOSTING,
        MAP_LAYER,
        GEOFENCE_INSTEAD_ADDRESS,
        GEO_DATA_SOURCE,
        MOBILE_MONU,
        MOBILE_MONUNITSUPDATE,
        HOSTING_MONU,
        HOSTING_MONUNITSUPDATE,
        MOBILE_MONGR,
        HOSTING_MONGR,
        TIME_ZONE,
        ADDRESS_FORMAT,
        SHOW_DIRECTION,
        MESSAGES,
        MAP_ZONES_OLD,
        MAP_ZONES,
        MAP_ZNSN,
        MAP_ZLG,
        RINGTONE_ID,
        GPRS_DURATION,
        MOVE_DURATION,
        MONITORING_MODE,
        MAP_SETTINGS
    }
}
