/*
 * Builds one UserData from user update events. handleEvent records the user id, decodes the JSON
 * object into a map from key to JsonElement, and sends the property, notification, mobile app and
 * flag keys to helpers. Those helpers create the UserData on first use or update it in place, and
 * other keys are ignored. The single user object lasts across calls and is exposed read-only
 * through user.
 */
package com.jalberix.wialon.remote.item

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalberix.wialon.data.model.UserData
import com.jalberix.wialon.data.model.UserNotificationModel
import com.jalberix.wialon.data.model.item.ItemData
import com.jalberix.wialon.data.model.item.MobileAppData
import com.jalberix.wialon.data.model.item.UserPropertyData
import com.jalberix.wialon.remote.parser.ItemJsonParser
import com.jalberix.wialon.remote.parser.PropertyParser

class UserEventProcessor(private val gson: Gson) {

    /**
     * Used only when an update creates the UserData. Later calls change this field but not the id
     * of an existing user.
     */
    private var userId: Long = 0

    var user: UserData? = null
        private set

    private fun setCanChangePassword(value: Boolean) {
        var user = user
        if (user == null) {
            user = UserData(userId, ItemData.Field.CAN_CHANGE_PASSWORD, value)
            this.user = user
        } else {
            user.put(ItemData.Field.CAN_CHANGE_PASSWORD, value)
        }
    }

    /**
     * With no user yet, the parsed property becomes the user's property. Otherwise the new
     * notifications are appended to the stored list, and nothing changes when the stored property
     * or its notifications are null or not a MutableList.
     */
    private fun mergeNotifications(newProperty: UserPropertyData) {
        var user = user
        if (user == null) {
            user = UserData(userId, ItemData.Field.PROPERTY, newProperty)
            this.user = user
        } else {
            (user.property?.notifications as? MutableList<UserNotificationModel>)?.addAll(newProperty.notifications as MutableList<UserNotificationModel>)
        }
    }

    /**
     * Replaces any stored mobile app list with a one-element list holding the new entry.
     */
    private fun setMobileApp(newMa: MobileAppData) {
        var user = user
        if (user == null) {
            user = UserData(userId, ItemData.Field.MOBILE_APP, listOf(newMa))
            this.user = user
        } else {
            user.put(ItemData.Field.MOBILE_APP, listOf(newMa))
        }
    }

    /**
     * Same partial merge as for units: the non-null fields of the new property are copied onto the
     * stored one, which is updated in place.
     */
    private fun mergeUserProperty(newProperty: UserPropertyData) {
        var user = user
        if (user == null) {
            user = UserData(userId, ItemData.Field.PROPERTY, newProperty)
            this.user = user
        } else {
            val currentProperty =
                user[ItemData.Field.PROPERTY] as? UserPropertyData
            if (currentProperty == null) {
                user.put(ItemData.Field.PROPERTY, newProperty)
            } else {
                user.put(ItemData.Field.PROPERTY, mergeProperties(currentProperty, newProperty))
            }
        }
    }

    private fun mergeProperties(
        currentProperty: UserPropertyData,
        newProperty: UserPropertyData
    ): UserPropertyData {
        for ((key, value) in newProperty.notNullFields) {
            currentProperty.put(key, value)
        }
        return currentProperty
    }

    private fun parseNotifications(notificationsArray: JsonArray): UserPropertyData {
        return PropertyParser.parseNotifications(notificationsArray).toUserPropertyData()
    }

    private fun parseMobileApp(mappsuArray: JsonArray) = ItemJsonParser.parseMobileApp(mappsuArray)!!.toMobileAppData()

    private fun parseUserProperty(property: String): UserPropertyData {
        val jsonObject = JsonParser().parse(property).asJsonObject
        return PropertyParser.parseProperty(gson, jsonObject).toUserPropertyData()
    }

    fun handleEvent(userId: Long, jo: JsonObject) {
        this.userId = userId

        gson.fromJson<Map<String, JsonElement>>(jo, UserMapTypeToken().type)!!.forEach { (key, value) ->
            when (key) {
                "prpu" -> {
                    val propertyString = value.asJsonObject.toString()
                    mergeUserProperty(parseUserProperty(propertyString))
                }
                "usnfu" -> {
                    val notificationsArray = (value as JsonElement).asJsonArray
                    mergeNotifications(parseNotifications(notificationsArray))
                }
                "mappsu" -> {
                    setMobileApp(parseMobileApp((value as JsonElement).asJsonArray))
                }
                // bit 2 of the user flags forbids changing the password
                "fl" -> try {
                    // For fl = 6, 6 and 2 gives 2, so the password cannot be changed, while fl = 5
                    // gives 0 and allows it. A value that is not a number is printed as a stack
                    // trace and leaves the stored flag unchanged.
                    setCanChangePassword((value.asInt and 2) == 0)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
