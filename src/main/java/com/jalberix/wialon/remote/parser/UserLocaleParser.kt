/*
 * Returns the error when ErrorParser finds one. Otherwise it deserializes the whole element into
 * UserLocaleResponse with the parser's Gson, and a JSON null yields a default Error.
 */
package com.jalberix.wialon.remote.parser

import app.network.ApiResult
import app.network.ErrorParser
import app.network.ResponseParser
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.jalberix.wialon.remote.item.UserLocaleResponse
import com.jalberix.wialon.remote.model.Error

internal class UserLocaleParser(gson: Gson) : ResponseParser<UserLocaleResponse>(gson) {

    override fun parseElement(element: JsonElement?): ApiResult<UserLocaleResponse> {
        ErrorParser.parseError(element)?.let { error ->
            return ApiResult(error)
        }

        // A Kotlin null element that is not reported as an error makes the !! throw.
        if (!element!!.isJsonNull) {
            val response = getGson().fromJson(element, object : TypeToken<UserLocaleResponse>() {}.type) as UserLocaleResponse
            return ApiResult(response)
        }

        return ApiResult(Error())
    }
}
