package app.notification.ui

import app.notifications3.NotificationEventType
import app.notifications3.NotificationTemplate2
import app.notifications5.NewNotificationFlow
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalberix.wialon.domain.entities.NotificationType

/**
 * Parameter-in-message settings as read from a template: the parameter, whether the trigger fires
 * inside the range, and the range bounds.
 */
data class ParameterControlParameters(
    val isInRange: Boolean,
    val parameterName: String,
    val lowerBound: Double,
    val upperBound: Double
)

/**
 * Reads and writes the parameter-in-message settings: in controlParameters for the legacy flow,
 * under the PARAMETER_STATE_CHANGE key of the conditions for the new flow.
 */
object ParameterNotificationHelper {

    /**
     * Returns the PARAMETER_STATE_CHANGE condition, or null for empty or unparsable conditions or
     * when the key is absent.
     */
    fun extractParameterCondition(conditions: String?): String? {
        if (conditions.isNullOrEmpty()) return null

        return try {
            JsonParser.parseString(conditions).asJsonObject
                .get(NotificationEventType.PARAMETER_STATE_CHANGE.key)?.toString()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Writes the parameter, the trigger type (0 inside the range, 1 outside) and the bounds into
     * [json]; kind is added as 0 only when absent. A bound that is not a number is written as 0.
     */
    fun buildParameterJson(
        json: String?,
        isInRange: Boolean,
        parameterName: String,
        lowerBound: String,
        upperBound: String
    ): String {
        val parameters = if (json.isNullOrEmpty() || json == "null") {
            JsonObject()
        } else {
            JsonParser.parseString(json).asJsonObject
        }
        if (!parameters.has("kind")) {
            parameters.addProperty("kind", 0)
        }
        parameters.addProperty("param", parameterName)
        parameters.addProperty("type", if (isInRange) 0 else 1)
        parameters.addProperty("lower_bound", lowerBound.toDoubleOrNull() ?: 0.0)
        parameters.addProperty("upper_bound", upperBound.toDoubleOrNull() ?: 0.0)
        return parameters.toString()
    }

    /**
     * Replaces the PARAMETER_STATE_CHANGE condition in [conditions]; unparsable conditions start
     * from an empty object.
     */
    fun replaceConditionJson(conditions: String?, newConditionJson: String): String {
        val json = try {
            JsonParser.parseString(conditions).asJsonObject
        } catch (e: Exception) {
            JsonObject()
        }
        json.remove(NotificationEventType.PARAMETER_STATE_CHANGE.key)
        json.add(NotificationEventType.PARAMETER_STATE_CHANGE.key, JsonParser.parseString(newConditionJson))
        return json.toString()
    }

    /**
     * Missing values fall back to the defaults of a new template: in range, no parameter, -1.0 to
     * 1.0.
     */
    fun parseParameterControlParameters(notificationTemplate: NotificationTemplate2): ParameterControlParameters {
        val raw = if (NewNotificationFlow.isNewFlowEnabled() &&
            notificationTemplate.controlType == NotificationType.EXPRESSION
        ) {
            extractParameterCondition(notificationTemplate.conditions)
        } else {
            notificationTemplate.controlParameters
        }
        val parameters: JsonObject = try {
            JsonParser.parseString(raw).asJsonObject
        } catch (e: Exception) {
            JsonObject()
        }
        return ParameterControlParameters(
            isInRange = !(parameters.has("type") && parameters.get("type").asInt != 0),
            parameterName = if (parameters.has("param")) parameters.get("param").asString else "",
            lowerBound = if (parameters.has("lower_bound")) parameters.get("lower_bound").asDouble else -1.0,
            upperBound = if (parameters.has("upper_bound")) parameters.get("upper_bound").asDouble else 1.0
        )
    }
}
