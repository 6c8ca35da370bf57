/*
 * Collects service calls into one JSON array for a batch request and registers, in the same order,
 * a parser for each call's response. Every add method funnels into addRequest. toJson serializes
 * the array, and getResponseParsers hands the matching parser set to whoever reads the reply.
 */
package app.batch

import app.network.ResponseParser
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

class BatchBuilder {

    /**
     * Request objects in call order. Position here matches the parser's position in
     * responseParsers, which is how replies are matched to parsers.
     */
    private val requests = JsonArray()

    private val responseParsers = BatchResponseSet()

    fun addCall(svc: String, params: JsonObject, parser: ResponseParser<*>): BatchBuilder {
        addRequest(svc, params, null, parser)
        return this
    }

    fun addCallWithKey(svc: String, name: String?, params: JsonObject, parser: ResponseParser<*>): BatchBuilder {
        addRequest(svc, params, name, parser)
        return this
    }

    fun addCallWithParams(svc: String, params: Map<String, JsonElement>, parser: ResponseParser<*>): BatchBuilder {
        val jsonObject = JsonObject()

        for ((key, value) in params) {
            jsonObject.add(key, value)
        }

        addRequest(svc, jsonObject, null, parser)
        return this
    }

    /**
     * Builds an object with svc and params keys and appends to both lists together, keeping
     * request and parser order in lockstep.
     */
    private fun addRequest(svc: String, params: JsonObject, name: String?, parser: ResponseParser<*>) {
        val jsonObject = JsonObject().apply {
            addProperty("svc", svc)
            add("params", params)
        }

        requests.add(jsonObject)
        responseParsers.addRequest(svc, name, parser)
    }

    fun toJson(): String = requests.toString()

    fun getResponseParsers(): BatchResponseSet = responseParsers
}
