package speed

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalberix.wialon.domain.entities.NotificationType
import app.notifications5.NewNotificationFlow
import app.notifications3.NotificationEventType
import app.notifications3.NotificationEventType.ROAD_LIMITS_EXCEEDED
import app.notifications3.NotificationEventType.SPEED_IS_OUT_OF_CUSTOM_RANGE
import app.notifications3.NotificationTemplate2
import speed.SpeedNotificationUiState.SpeedLimitType
import speed.SpeedNotificationUiState.SpeedLimitType.FIXED
import speed.SpeedNotificationUiState.SpeedLimitType.ROAD

/**
 * Builds condition JSON for speed control
 * Wraps control parameters in condition object with appropriate key
 *
 * @param controlParametersJson - JSON string with speed control parameters
 * @param type - control type whose key wraps the parameters
 * @return conditions JSON string
 */
fun buildConditionJson(controlParametersJson: String, type: NotificationEventType): String {
    val conditionKey = type.key

    val conditionJson = JsonObject().apply {
        // Malformed controlParametersJson is not caught, so the parse exception reaches the
        // caller.
        add(conditionKey, JsonParser.parseString(controlParametersJson))
    }

    return conditionJson.toString()
}

/**
 * Builds JSON control parameters string with speeding tolerance
 * Skips the sensor defaults when new notification flow is enabled
 *
 * @param json - current control parameters JSON string
 * @param speedLimitType - selected speed limit type
 * @param speedingTolerance - speeding tolerance value
 * @param minSpeed - minimum allowed speed (custom range)
 * @param maxSpeed - maximum allowed speed (custom range)
 * */
fun buildSpeedControlJson(
    json: String?,
    speedLimitType: SpeedLimitType,
    speedingTolerance: Int,
    minSpeed: Int,
    maxSpeed: Int
): String {
    return if (NewNotificationFlow.isNewFlowEnabled()) {
        // The literal string "null" counts as absent, like null or empty.
        val conditions = if (json.isNullOrEmpty() || json == "null") {
            JsonObject()
        } else {
            // A non-object root makes asJsonObject throw, and that is not caught here.
            JsonParser.parseString(json).asJsonObject
        }

        // All three speed keys are cleared first. This way only the keys for the selected type
        // remain, and values from a previous type are dropped.
        if (conditions.has("speeding_tolerance")) {
            conditions.remove("speeding_tolerance")
        }

        if (conditions.has("min_speed")) {
            conditions.remove("min_speed")
        }

        if (conditions.has("max_speed")) {
            conditions.remove("max_speed")
        }

        // ROAD stores only speeding_tolerance. Every other type stores min_speed and max_speed.
        when (speedLimitType) {
            ROAD -> {
                conditions.addProperty("speeding_tolerance", speedingTolerance)
            }

            else -> {
                conditions.addProperty("min_speed", minSpeed)
                conditions.addProperty("max_speed", maxSpeed)
            }
        }

        return conditions.toString()
    } else {
        val conditions = if (json.isNullOrEmpty() || json == "null") {
            JsonObject()
        } else {
            JsonParser.parseString(json).asJsonObject
        }

        // The legacy flow adds sensor defaults only where a key is missing. Existing values are
        // kept.
        if (!conditions.has("sensor_type")) {
            conditions.addProperty("sensor_type", "")
        }
        if (!conditions.has("sensor_name_mask")) {
            conditions.addProperty("sensor_name_mask", "")
        }
        if (!conditions.has("lower_bound")) {
            conditions.addProperty("lower_bound", 0)
        }
        if (!conditions.has("upper_bound")) {
            conditions.addProperty("upper_bound", 0)
        }
        if (!conditions.has("driver")) {
            conditions.addProperty("driver", 0)
        }
        if (!conditions.has("merge")) {
            conditions.addProperty("merge", 0)
        }

        if (conditions.has("speeding_tolerance")) {
            conditions.remove("speeding_tolerance")
        }

        if (conditions.has("min_speed")) {
            conditions.remove("min_speed")
        }

        if (conditions.has("max_speed")) {
            conditions.remove("max_speed")
        }

        when (speedLimitType) {
            ROAD -> {
                conditions.addProperty("speeding_tolerance", speedingTolerance)
            }

            else -> {
                conditions.addProperty("min_speed", minSpeed)
                conditions.addProperty("max_speed", maxSpeed)
            }
        }

        return conditions.toString()
    }
}

/**
 * Extracts condition JSON for speed control from conditions JSON string
 * @param json - conditions JSON string
 * @return extracted condition JSON string or null if not found
 * */
fun extractExceededCondition(json: String?): String? {
    if (json.isNullOrEmpty()) return null

    return try {
        val conditionsJson = JsonParser.parseString(json).asJsonObject
        // If both keys are present, the ROAD_LIMITS_EXCEEDED condition wins.
        val conditionObj =
            conditionsJson.get(ROAD_LIMITS_EXCEEDED.key)
                ?: conditionsJson.get(SPEED_IS_OUT_OF_CUSTOM_RANGE.key)
                ?: return null
        conditionObj.toString()
    } catch (e: Exception) {
        return null
    }
}

fun parseSpeedControlParameters(notificationTemplate: NotificationTemplate2): SpeedControlParameters {
    // Only EXPRESSION templates on the new flow read from conditions. All other cases use
    // controlParameters.
    val controlParameters = if (NewNotificationFlow.isNewFlowEnabled() &&
        notificationTemplate.controlType == NotificationType.EXPRESSION
    ) {
        extractExceededCondition(notificationTemplate.conditions)
    } else {
        notificationTemplate.controlParameters
    }

    // Any failure here gives an empty object, so every default below applies.
    val params: JsonObject = try {
        JsonParser.parseString(controlParameters).asJsonObject
    } catch (e: Exception) {
        JsonObject()
    }

    // The default is 10. Only NumberFormatException is caught, so other failures propagate.
    val speedingTolerance: Int =
        if (params.has("speeding_tolerance")) {
            try {
                params.getAsJsonPrimitive("speeding_tolerance").asInt
            } catch (e: NumberFormatException) {
                10
            }
        } else 10

    var minSpeed = 0
    var maxSpeed = 100
    // The custom range is read only when both keys exist, otherwise it stays 0..100. Each bound
    // falls back to its own default on bad input.
    if (params.has("min_speed") && params.has("max_speed")) {
        try {
            minSpeed = params.getAsJsonPrimitive("min_speed").asInt
        } catch (e: NumberFormatException) {
            // keeps the default
        }

        try {
            maxSpeed = params.getAsJsonPrimitive("max_speed").asInt
        } catch (e: NumberFormatException) {
            // keeps the default
        }
    }

    // The new flow takes the type from the condition keys. The legacy flow takes it from the
    // control type.
    val speedLimitType =
        if (NewNotificationFlow.isNewFlowEnabled()) {
            if (notificationTemplate.getConditionKeys().contains(ROAD_LIMITS_EXCEEDED.key)) {
                ROAD
            } else {
                FIXED
            }
        } else {
            if (notificationTemplate.controlType == NotificationType.SPEED_GIS) {
                ROAD
            } else {
                FIXED
            }
        }
    return SpeedControlParameters(
        speedLimit = speedingTolerance,
        lowerSpeedLimit = minSpeed,
        upperSpeedLimit = maxSpeed,
        speedLimitType = speedLimitType
    )
}

/**
 * Replaces condition JSON for speed control in existing conditions JSON
 * @param json - existing conditions JSON string
 * @param newConditionJson - new condition JSON string to replace with
 * @param supportedConditionType - supported condition type
 * @return updated conditions JSON string
 * @throws JsonParseException if newConditionJson cannot be parsed
 * */
fun replaceConditionJson(
    json: String?,
    newConditionJson: String,
    supportedConditionType: NotificationEventType
): String {
    // An unparsable or non-object existing json starts from an empty object.
    val conditionsJson = try {
        JsonParser.parseString(json).asJsonObject
    } catch (e: Exception) {
        JsonObject()
    }
    // Both speed keys are removed, so exactly one speed condition remains after the add.
    if (conditionsJson.has(ROAD_LIMITS_EXCEEDED.key)) {
        conditionsJson.remove(ROAD_LIMITS_EXCEEDED.key)
    }

    if (conditionsJson.has(SPEED_IS_OUT_OF_CUSTOM_RANGE.key)) {
        conditionsJson.remove(SPEED_IS_OUT_OF_CUSTOM_RANGE.key)
    }
    // A parse error in newConditionJson is not caught and reaches the caller.
    conditionsJson.add(supportedConditionType.key, JsonParser.parseString(newConditionJson))
    return conditionsJson.toString()
}

object SpeedControlJsonUtils {
    fun buildConditionJson(controlParametersJson: String, type: NotificationEventType): String =
        speed.buildConditionJson(controlParametersJson, type)

    fun buildSpeedControlJson(
        json: String?,
        speedLimitType: SpeedLimitType,
        speedLimit: Int,
        lowerSpeedLimit: Int,
        upperSpeedLimit: Int
    ): String = speed.buildSpeedControlJson(json, speedLimitType, speedLimit, lowerSpeedLimit, upperSpeedLimit)

    fun extractExceededCondition(json: String?): String? = speed.extractExceededCondition(json)

    fun parseSpeedControlParameters(notificationTemplate: NotificationTemplate2): SpeedControlParameters =
        speed.parseSpeedControlParameters(notificationTemplate)

    fun replaceConditionJson(json: String?, newConditionJson: String, supportedConditionType: NotificationEventType): String =
        speed.replaceConditionJson(json, newConditionJson, supportedConditionType)
}
