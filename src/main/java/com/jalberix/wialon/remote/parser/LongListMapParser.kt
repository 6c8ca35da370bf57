/*
 * Maps each top-level key of a JSON object to a list of longs, keeping only the primitive items of
 * an array value. A value that is not an array gives an empty list for its key, so every key of
 * the object appears in the result.
 */
package com.jalberix.wialon.remote.parser

import app.network.ApiResult
import app.network.ErrorParser
import app.network.ResponseParser
import com.google.gson.Gson
import com.google.gson.JsonElement

class LongListMapParser(gson: Gson) : ResponseParser<Map<String, List<Long>>>(gson) {

    override fun parseElement(element: JsonElement?): ApiResult<Map<String, List<Long>>> {
        val error = ErrorParser.parseError(element)
        if (error != null) return ApiResult(error)

        val result = mutableMapOf<String, List<Long>>()
        element!!.asJsonObject.entrySet().forEach {
            val list = mutableListOf<Long>()
            if (it.value.isJsonArray) {
                it.value.asJsonArray.forEach {
                    if (it.isJsonPrimitive) list.add(it.asLong)
                }
            }
            result[it.key] = list
        }

        return ApiResult(result)
    }

}
