/*
 * Converts geofence notification settings between Gson JSON strings and GeoFenceControlParameters.
 * Parsing reads either the entered-or-left entry of a template's conditions (new flow with an
 * expression template) or its controlParameters. Writing goes through updateGeoFenceIds, then
 * buildConditionJson or replaceConditionJson to place the result under an event key. An inside
 * trigger maps to type 0 or "OR", and an outside trigger maps to type 1 or "AND".
 */
package app.notification.geofence

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalberix.wialon.domain.entities.NotificationType
import app.notifications5.NewNotificationFlow
import app.notifications3.NotificationEventType
import app.notifications3.NotificationTemplate2

/**
 * Produces a one-key object whose value is the parsed controlParametersJson; invalid JSON there
 * throws from the parser.
 */
fun buildConditionJson(controlParametersJson: String, type: NotificationEventType): String {
    val result = JsonObject()
    result.add(type.key, JsonParser.parseString(controlParametersJson))
    return result.toString()
}

/**
 * Merges [selectedGeoFences] into parsed JSON for API flow or new-flow geozone_ids.
 */
fun updateGeoFenceIds(
    controlParameters: String?,
    matchAny: Boolean,
    selectedGeoFences: List<GeoFenceControlParameters.GeoFence2>
): String {
    // Each geofence is written as resourceId_id, with a gr prefix for groups, and entries are
    // joined by commas. For example, group 5/7 plus plain 5/9 gives "gr5_7,5_9", and an empty
    // selection gives an empty string.
    var ids = ""
    if (NewNotificationFlow.isNewFlowEnabled()) {
        // A null, empty or literal "null" input starts from an empty object; any other text must
        // parse as a JSON object.
        val jo = if (controlParameters.isNullOrEmpty() || controlParameters == "null") {
            JsonObject()
        } else {
            JsonParser.parseString(controlParameters).asJsonObject
        }
        if (jo.has("geozone_ids")) {
            jo.remove("geozone_ids")
        }
        selectedGeoFences.forEach { geoFence ->
            ids += if (geoFence.isGeoFenceGroup) {
                "gr" + "${geoFence.resourceId}_${geoFence.id},"
            } else {
                "${geoFence.resourceId}_${geoFence.id},"
            }
        }
        jo.addProperty(
            "geozone_ids",
            if (ids.isNotEmpty()) ids.removeSuffix(",") else ids
        )
        // Existing include_lbs and lo values are kept, so matchAny sets lo only when that key is
        // absent.
        if (!jo.has("include_lbs")) {
            jo.addProperty("include_lbs", 0)
        }
        if (!jo.has("lo")) {
            jo.addProperty("lo", if (matchAny) "OR" else "AND")
        }
        return jo.toString()
    }

    val jo = if (controlParameters.isNullOrEmpty() || controlParameters == "null") {
        JsonObject()
    } else {
        JsonParser.parseString(controlParameters).asJsonObject
    }
    if (!jo.has("sensor_type")) {
        jo.addProperty("sensor_type", "")
    }
    if (!jo.has("sensor_name_mask")) {
        jo.addProperty("sensor_name_mask", "")
    }
    if (!jo.has("lower_bound")) {
        jo.addProperty("lower_bound", 0)
    }
    if (!jo.has("upper_bound")) {
        jo.addProperty("upper_bound", 0)
    }
    if (!jo.has("merge")) {
        jo.addProperty("merge", 0)
    }
    if (jo.has("geozone_ids")) {
        jo.remove("geozone_ids")
    }
    selectedGeoFences.forEach { geoFence ->
        ids += if (geoFence.isGeoFenceGroup) {
            "gr" + "${geoFence.resourceId}_${geoFence.id},"
        } else {
            "${geoFence.resourceId}_${geoFence.id},"
        }
    }
    jo.addProperty(
        "geozone_ids",
        if (ids.isNotEmpty()) ids.removeSuffix(",") else ids
    )
    // Unlike lo, type is always rewritten: 0 when matchAny is true and 1 when it is false.
    if (jo.has("type")) {
        jo.remove("type")
    }
    jo.addProperty("type", if (matchAny) 0 else 1)
    if (!jo.has("min_speed")) {
        jo.addProperty("min_speed", 0)
    }
    if (!jo.has("max_speed")) {
        jo.addProperty("max_speed", 0)
    }
    if (!jo.has("lo")) {
        jo.addProperty("lo", if (matchAny) "OR" else "AND")
    }
    return jo.toString()
}

fun replaceConditionJson(
    conditionField: String?,
    newConditionJson: String,
    supportedConditionType: NotificationEventType
): String {
    // Unparsable or non-object input falls back to an empty object, so the result then holds only
    // the new condition.
    val json = try {
        JsonParser.parseString(conditionField).asJsonObject
    } catch (e: Exception) {
        JsonObject()
    }

    // Both geofence event keys are dropped before the new entry is added, so the previous event's
    // condition is not left behind. Keys for other events stay.
    if (json.has(NotificationEventType.UNIT_ENTERED_GEOFENCE.key)) {
        json.remove(NotificationEventType.UNIT_ENTERED_GEOFENCE.key)
    }
    if (json.has(NotificationEventType.UNIT_LEFT_GEOFENCE.key)) {
        json.remove(NotificationEventType.UNIT_LEFT_GEOFENCE.key)
    }
    json.add(supportedConditionType.key, JsonParser.parseString(newConditionJson))
    return json.toString()
}

/**
 * Returns the entered value re-serialized as JSON, or the left value when entered is absent.
 * Returns null for empty input, a missing key or unparsable text.
 */
fun extractEnteredOrLeftCondition(conditions: String?): String? {
    if (conditions.isNullOrEmpty()) return null

    return try {
        val json = JsonParser.parseString(conditions).asJsonObject
        json.get(NotificationEventType.UNIT_ENTERED_GEOFENCE.key)?.toString()
            ?: json.get(NotificationEventType.UNIT_LEFT_GEOFENCE.key)?.toString()
    } catch (e: Exception) {
        null
    }
}

fun parseGeoFenceControlParameters(notificationTemplate: NotificationTemplate2): GeoFenceControlParameters? {
    val raw = if (
        NewNotificationFlow.isNewFlowEnabled() &&
        notificationTemplate.controlType == NotificationType.EXPRESSION
    ) {
        extractEnteredOrLeftCondition(notificationTemplate.conditions)
    } else {
        notificationTemplate.controlParameters
    }
    // A missing raw value or the literal "null" yields null. Text that is not a JSON object
    // throws, because this parse is outside any try.
    if (raw.isNullOrEmpty() || raw == "null") return null

    val jo = JsonParser.parseString(raw).asJsonObject
    val geofenceIds = mutableListOf<GeoFenceControlParameters.GeoFence2>()
    if (jo.has("geozone_ids")) {
        val glueGeofencesIds = jo.getAsJsonPrimitive("geozone_ids").asString
        // A token such as "gr5_7:12" gives a group with resourceId 5 and id 7, and the part after
        // the colon is ignored. Tokens missing either number are skipped. A non-numeric part
        // throws inside the try and is only printed, so an empty geozone_ids string leaves the
        // list empty.
        glueGeofencesIds.split(",").forEach { id ->
            try {
                val isGroup = id.startsWith("gr")
                val resourceId = id.replace("gr", "").split("_").getOrNull(0)?.toLong()
                val geofenceId = id.replace("gr", "").split("_").getOrNull(1)?.split(":")?.getOrNull(0)?.toLong()
                if (resourceId != null && geofenceId != null) {
                    geofenceIds.add(
                        GeoFenceControlParameters.GeoFence2(
                            resourceId = resourceId,
                            id = geofenceId,
                            isGeoFenceGroup = isGroup
                        )
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // In the new flow the template expression decides, and any unmatched value counts as inside.
    // Otherwise an absent or zero type means inside.
    val triggerInsideGeoFences = if (NewNotificationFlow.isNewFlowEnabled()) {
        when (notificationTemplate.expression) {
            NotificationEventType.UNIT_ENTERED_GEOFENCE.key -> true
            NotificationEventType.UNIT_LEFT_GEOFENCE.key -> false
            else -> true
        }
    } else {
        !(
            jo.has("type") &&
                jo.getAsJsonPrimitive("type").asInt != 0
            )
    }

    return GeoFenceControlParameters(
        triggerInsideGeoFences = triggerInsideGeoFences,
        selectedGeoFences = geofenceIds
    )
}

/**
 * The members call the top-level functions by fully qualified name, because an unqualified call
 * inside the object would resolve to the member itself and recurse.
 */
object GeoFenceParameterCodec {
    fun buildConditionJson(controlParametersJson: String, type: NotificationEventType): String =
        app.notification.geofence.buildConditionJson(controlParametersJson, type)

    fun updateGeoFenceIds(
        controlParameters: String?,
        matchAny: Boolean,
        selectedGeoFences: List<GeoFenceControlParameters.GeoFence2>
    ): String = app.notification.geofence.updateGeoFenceIds(controlParameters, matchAny, selectedGeoFences)

    fun replaceConditionJson(
        conditionField: String?,
        newConditionJson: String,
        supportedConditionType: NotificationEventType
    ): String = app.notification.geofence.replaceConditionJson(conditionField, newConditionJson, supportedConditionType)

    fun extractEnteredOrLeftCondition(conditions: String?): String? =
        app.notification.geofence.extractEnteredOrLeftCondition(conditions)

    fun parseGeoFenceControlParameters(notificationTemplate: NotificationTemplate2): GeoFenceControlParameters? =
        app.notification.geofence.parseGeoFenceControlParameters(notificationTemplate)
}
