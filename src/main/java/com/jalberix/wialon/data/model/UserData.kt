/*
 * Represents a user item whose core values live in the field map inherited from ItemData, keyed by
 * ItemData.Field. Each property reads and casts its entry from getFields(), and its private setter
 * writes the entry back, so the map holds the state. resourceId and userServicesData are plain
 * fields kept outside the map. One constructor fills a single field, while the other fills every
 * mapped field and supplies defaults for a missing property or services value.
 */
package com.jalberix.wialon.data.model

import com.jalberix.wialon.data.model.item.ItemData
import com.jalberix.wialon.data.model.item.MobileAppData
import com.jalberix.wialon.data.model.item.UserPropertyData

class UserData : ItemData {

    var resourceId: Long = 0L

    var userServicesData: UserServicesData = UserServicesData()

    override val availableFields: Set<ItemData.Field> = setOf(
        ItemData.Field.ID,
        ItemData.Field.NAME,
        ItemData.Field.MEASURE_SYSTEM,
        ItemData.Field.PROPERTY,
        ItemData.Field.USER_ACCESS_LEVEL,
        ItemData.Field.MOBILE_APP,
        ItemData.Field.CAN_CHANGE_PASSWORD
    )


    /**
     * Only the id and the given field are stored, so reading an unset non-null property such as
     * name or measureUser throws on its cast.
     */
    constructor(
        id: Long,
        field: ItemData.Field,
        value: Any
    ) {
        this.id = id
        put(field, value)
        getFields()[field] = value!!
    }

    /**
     * userAccessLevel defaults to 1 here, and canChangePassword must always be passed explicitly.
     */
    constructor(
        id: Long,
        resourceId: Long,
        name: String,
        measureUser: Int,
        property: UserPropertyData? = null,
        services: UserServicesData? = null,
        userAccessLevel: Long = 1,
        mobileApps: List<MobileAppData>? = null,
        canChangePassword: Boolean
    ) {
        this.id = id
        this.resourceId = resourceId
        this.name = name
        // A missing property becomes one that requires a password change, the same value the
        // getter falls back to.
        this.property = property ?: UserPropertyData(isUserMustChangePassword = true)
        this.measureUser = measureUser
        this.userAccessLevel = userAccessLevel
        this.mobileApps = mobileApps
        this.userServicesData = services ?: UserServicesData()
        this.canChangePassword = canChangePassword
    }


    /**
     * An absent entry reads as true, so a user built from a single other field may change the
     * password.
     */
    var canChangePassword: Boolean
        get() = getFields()[ItemData.Field.CAN_CHANGE_PASSWORD] as Boolean? ?: true
        private set(value) {
            getFields().put(ItemData.Field.CAN_CHANGE_PASSWORD, value)
        }

    /**
     * Casts to a non-null Long, so reading the id when no entry exists throws rather than
     * returning a default.
     */
    var id: Long
        get() = getFields()[ItemData.Field.ID] as Long
        private set(value) {
            getFields().put(ItemData.Field.ID, value)
        }

    var measureUser: Int
        get() = getFields()[ItemData.Field.MEASURE_SYSTEM] as Int
        private set(value) {
            getFields().put(ItemData.Field.MEASURE_SYSTEM, value)
        }

    var mobileApps: List<MobileAppData>?
        get() = getFields()[ItemData.Field.MOBILE_APP] as List<MobileAppData>?
        private set(value) {
            getFields().put(ItemData.Field.MOBILE_APP, value)
        }

    var name: String
        get() = getFields()[ItemData.Field.NAME] as String
        private set(value) {
            getFields().put(ItemData.Field.NAME, value)
        }

    /**
     * With no stored entry, each read builds a fresh instance, so edits to the returned object are
     * not kept.
     */
    var property: UserPropertyData
        get() = getFields()[ItemData.Field.PROPERTY] as UserPropertyData? ?: UserPropertyData(isUserMustChangePassword = true)
        private set(value) {
            getFields().put(ItemData.Field.PROPERTY, value)
        }

    var userAccessLevel: Long
        get() = getFields()[ItemData.Field.USER_ACCESS_LEVEL] as Long
        private set(value) {
            getFields().put(ItemData.Field.USER_ACCESS_LEVEL, value)
        }

}
