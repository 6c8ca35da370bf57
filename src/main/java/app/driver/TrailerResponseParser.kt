/*
 * Parses a JSON response into a list of Trailer items. An error result is returned first if one is
 * detected; otherwise entries are collected from every array-valued property of the top-level
 * object.
 */
package app.driver

import app.network.ApiResult
import app.network.ResponseParser
import app.network.parseError
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jalberix.wialon.data.model.item.Trailer

/**
 * Парсер ответа Wialon API для получения списка трейлеров.
 *
 * Тип ответа:
 * ```json
 * {
 *   "<key>": [
 *     { "id": "...", "nm": "..." }
 *   ]
 * }
 * ```
 */
class TrailerResponseParser(gson: Gson) : ResponseParser<List<Trailer>>(gson) {

    override fun parseElement(result: JsonElement?): ApiResult<List<Trailer>> {
        // Проверяем ошибку
        parseError(result)?.let { return ApiResult(it) }
        val trailers = mutableListOf<Trailer>()
        // Keys are ignored and values that are not arrays are skipped. Trailers from several
        // arrays are appended in iteration order.
        result!!.asJsonObject.entrySet().forEach { (_, value) ->
            if (value.isJsonArray) {
                value.asJsonArray.forEach { element ->
                    val obj = element.asJsonObject
                    val name = if (obj.has("nm")) obj.get("nm").asString else ""
                    val id = if (obj.has("id")) obj.get("id").asString else ""
                    // An entry whose nm is missing or empty is dropped, while a missing id is kept
                    // as an empty string.
                    if (name.isEmpty()) return@forEach
                    val trailer = Trailer()
                    trailer.id = id
                    trailer.name = name
                    trailers.add(trailer)
                }
            }
        }

        return ApiResult(trailers)
    }
}
