/*
 * Turns a JSON object of four numeric-key to flag entries into one or two UserDstResponse pairs of
 * keys. An error found by ErrorParser is returned as is. A non-object element gives a default
 * Error.
 */
package com.jalberix.wialon.remote.parser

import app.network.ApiResult
import app.network.ErrorParser
import app.network.ResponseParser
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jalberix.wialon.remote.item.UserDstResponse
import com.jalberix.wialon.remote.model.Error

internal class UserDstParser(gson: Gson) : ResponseParser<List<UserDstResponse>>(gson) {

    override fun parseElement(element: JsonElement?): ApiResult<List<UserDstResponse>> {
        ErrorParser.parseError(element)?.let { error ->
            return ApiResult(error)
        }

        val result = mutableListOf<UserDstResponse>()

        if (!element!!.isJsonNull && element.isJsonObject) {
            val valueList = mutableListOf<Pair<Long, Int>>()
            // Keys and values must be numeric, or toLong and asInt throw. Entry order follows the
            // JSON object.
            element.asJsonObject.entrySet().forEach {
                valueList.add(Pair(it.key.toLong(), it.value.asInt))
            }
            // Any entry count other than four returns a successful empty list.
            if (valueList.size == 4) {
                // Flags 0,?,?,0 with the third key below the second pair keys 0-2 and 1-3. Flags
                // 1,0,1,1 pair 0-1 and 2-3. Anything else gives the single pair 1-2.
                if (valueList[2].first < valueList[1].first && valueList[0].second == 0 && valueList[3].second == 0) {
                    result.add(UserDstResponse(valueList[0].first, valueList[2].first))
                    result.add(UserDstResponse(valueList[1].first, valueList[3].first))
                } else if (valueList[0].second == 1 && valueList[1].second == 0 &&
                    valueList[2].second == 1 && valueList[3].second == 1
                ) {
                    result.add(UserDstResponse(valueList[0].first, valueList[1].first))
                    result.add(UserDstResponse(valueList[2].first, valueList[3].first))
                } else {
                    result.add(UserDstResponse(valueList[1].first, valueList[2].first))
                }
            }
            return ApiResult(result)
        }

        return ApiResult(Error())
    }
}
