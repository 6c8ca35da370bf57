/*
 * Parses responses that carry no payload: returns the server error if one is found, otherwise a
 * successful result holding Unit.
 */
package app.network

import com.google.gson.Gson
import com.google.gson.JsonElement

class ErrorOnlyResponseParser(gson: Gson) : ResponseParser<Unit>(gson) {

    public override fun parseElement(element: JsonElement?): ApiResult<Unit> {
        val error = parseError(element)
        if (error != null) {
            return ApiResult(error)
        }

        return ApiResult(Unit)
    }
}
