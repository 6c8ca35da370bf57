/*
 * Pairs each batch call's service name and optional key with its parser, then stores parsed
 * results in the same order for lookup by position, key or service.
 */
package app.batch

import app.network.ApiResult
import app.network.ResponseParser
import com.google.gson.stream.JsonReader

class BatchResponseSet {
    private val parsers = ArrayList<Triple<String, String?, ResponseParser<*>>>()

    private val results = ArrayList<Triple<String, String?, ApiResult<*>>>()

    val responses: List<ApiResult<*>>
        get() = results.map { it.third }

    fun getResponseByName(key: String): ApiResult<*>? {
        return results.find { it.second == key }?.third
    }

    fun getResponseByService(svc: String): ApiResult<*>? {
        return results.find { it.first == svc }?.third
    }

    /**
     * Reads one value per registered parser, in registration order. Results are appended, so each
     * further call adds another full round.
     */
    fun readResponses(reader: JsonReader) {
        for (pair in parsers) {
            val response = pair.third.parse(reader)
            results.add(Triple(pair.first, pair.second, response))
        }
    }

    fun addRequest(svc: String, name: String?, parser: ResponseParser<*>): Boolean {
        return parsers.add(Triple(svc, name, parser))
    }
}
