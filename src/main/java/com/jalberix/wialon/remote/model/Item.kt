/*
 * Plain data holder with no logic: every property is a nullable var that starts as null, so a
 * parser can create an empty instance and set only the keys it finds. Nested parts such as
 * position, property, sensors and commands are separate models, and the id-keyed maps keep their
 * key apart from the value.
 */
package com.jalberix.wialon.remote.model

import com.jalberix.wialon.data.model.ParameterData
import com.jalberix.wialon.remote.commands.Command

/**
 * A server item (unit, unit group, user or resource) as read by parseItem; every field stays null
 * when its key is absent.
 */
class Item {
    var id: Long? = null
    var cls: Int? = null
    var uid: String? = null
    var name: String? = null
    var resourceId: Long? = null
    var firstPhoneNumber: String? = null
    var secondPhoneNumber: String? = null
    var iconUrl: String? = null
    var changeIconCounter: Int? = null
    var userAccessLevel: Long? = null
    var hardware: Long? = null
    var fl: Int? = null
    var measureSystem: Int? = null
    var position: Position? = null
    var property: Property? = null
    var parameters: List<ParameterData>? = null
    var videoParams: VideoParams? = null
    var unitIds: List<Long>? = null
    var mileageCounter: Long? = null
    var lastMessage: MessageModel? = null
    var engineHoursCounter: Long? = null
    var gprsCounter: Long? = null
    /**
     * The Long key and Sensor.id are set separately, and nothing in this class keeps them equal.
     */
    var sensors: Map<Long, Sensor>? = null
    var commands: List<Command>? = null
    var customFields: Map<Long, Pair<String, String>>? = null
    var adminFields: Map<Long, Pair<String, String>>? = null
    var mobileAppsModels: Map<Long, MobileAppModel>? = null
    var netConn: Int? = null
    var profileFields: Map<Int, ProfileField>? = null
}
