/*
 * Turns an HTTP response from the account data call into an ApiResult holding ExpirationData. The
 * body is parsed to JSON and first passed to ErrorParser; a non-null error is returned as it is.
 * Otherwise the values come from settings.combined or, failing that, settings.personal, plus the
 * top-level daysCounter. Any missing piece ends in an ApiResult with a new, empty Error.
 */
package app.expiration

import app.network.ApiResult
import app.network.ErrorParser
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jalberix.wialon.data.repository.expiration.ExpirationData
import com.jalberix.wialon.remote.model.Error
import com.jalberix.wialon.remote.parser.parseJsonBody
import okhttp3.Response

object ExpirationParser {
    // true when the object has a member with this name that is itself a JSON object
    private fun hasMember(json: JsonElement, name: String): Boolean = json.asJsonObject.has(name) && json.asJsonObject.get(name).isJsonObject

    fun parseExpiration(response: Response): ApiResult<ExpirationData> {
        val body = response.body
        val json = body?.let { it.parseJsonBody() }
        val error = ErrorParser.parseError(json)
        if (error != null) {
            return ApiResult(error)
        }
        if (json!!.isJsonObject && hasMember(json, "settings")) {
            val settings = json.asJsonObject.get("settings").asJsonObject
            val daysCounter = json.asJsonObject.get("daysCounter").asInt
            // combined wins over personal when both are JSON objects; null when neither is.
            val statSettings : JsonObject? = when {
                hasMember(settings, "combined") -> settings.get("combined").asJsonObject
                hasMember(settings, "personal") -> settings.get("personal").asJsonObject
                else -> null
            }
            if (statSettings != null) {
                // Both flags and minDaysCounter must be present, or control falls through to the
                // generic Error.
                if (statSettings.has("minDaysCounter") && statSettings.has("flags")) {
                    // The two trailing booleans are always false from this parser.
                    return ApiResult(
                        data = ExpirationData(
                            statSettings.get("flags").asInt,
                            daysCounter,
                            statSettings.get("minDaysCounter").asInt,
                            false,
                            false
                        )
                    )
                }
            }
        }
        // Reached when settings, both statistics objects, or their two fields are missing.
        return ApiResult(Error())
    }
}
