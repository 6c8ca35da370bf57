/*
 * Extracts a server error from a JSON body: a nonzero integer "error" field becomes an Error with
 * the "reason" text, and anything else yields null. ErrorParser simply forwards to the top-level
 * functions.
 */
package app.network

import com.google.gson.JsonElement
import com.jalberix.wialon.remote.model.Error
import com.jalberix.wialon.remote.parser.getValueOrNull
import com.jalberix.wialon.remote.parser.parseJsonBody
import okhttp3.Response

fun parseError(element: JsonElement?): Error? {
    var error: Error? = null

    // ensure element is JSON object
    if (element == null || !element.isJsonObject) {
        return null
    }

    val body = element.asJsonObject
    val errorCode = body.getValueOrNull("error") { it.asInt }

    // A zero or absent code means no error, and a missing reason gives an empty message.
    if (errorCode != null && errorCode != 0) {
        val message = body.getValueOrNull("reason") { it.asString }
        error = Error(errorCode, message.orEmpty())
    }

    return error
}

fun parseErrorResponse(response: Response): Error? {
    return parseError(response.body?.let { it.parseJsonBody() })
}

object ErrorParser {
    fun parseError(element: JsonElement?): Error? = app.network.parseError(element)

    fun parseErrorResponse(response: Response): Error? = app.network.parseErrorResponse(response)
}
