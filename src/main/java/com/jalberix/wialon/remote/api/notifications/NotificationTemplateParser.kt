/*
 * Turns JSON responses into notification template models with Gson. parseTemplateList finds the
 * item in "items" whose id matches resourceId and passes it to parseTemplates, which converts each
 * value of its "unf" object. parseDetailedTemplates reads a top-level array into detailed
 * templates. Both response parsers run ErrorParser first and return any error it finds wrapped in
 * ApiResult.
 */
package com.jalberix.wialon.remote.api.notifications

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jalberix.wialon.data.repository.notification.NotificationTemplateDetailed
import com.jalberix.wialon.remote.model.NotificationTemplate
import com.jalberix.wialon.remote.parser.getValueOrNull
import com.jalberix.wialon.remote.parser.parseJsonBody
import app.network.ApiResult
import app.network.ErrorParser
import okhttp3.Response

// Reads the templates stored under "unf" of a resource item
fun parseTemplates(gson: Gson, json: JsonElement?, resourceId: Long): List<NotificationTemplate>? =
    if (json is JsonObject && json.has("unf")) {
        val notificationTemplates = mutableListOf<NotificationTemplate>()
        // Only the values of "unf" are deserialized and the keys are dropped, so
        // {"unf":{"1":{...},"2":{...}}} yields two templates.
        val entrySet = json.asJsonObject.get("unf").asJsonObject.entrySet()
        for (entry in entrySet) {
            val notificationEvent = entry.value
            val templateModel = gson.fromJson(notificationEvent, NotificationTemplate::class.java)
            // Set after deserialization, so the caller's resourceId overrides whatever Gson read
            // for that field.
            templateModel.resourceId = resourceId
            notificationTemplates.add(templateModel)
        }
        notificationTemplates
    } else {
        null
    }

fun parseDetailedTemplates(response: Response): ApiResult<List<NotificationTemplateDetailed>> {
    val gson = Gson()
    val body = response.body
    val json = body?.parseJsonBody()
    val error = ErrorParser.parseError(json)
    if (error != null) {
        return ApiResult(error)
    }
    val notificationTemplateList: ArrayList<NotificationTemplateDetailed> = arrayListOf()
    // Once no error is found, the body must be a JSON array; a missing body or any other shape
    // throws here.
    val array = json!!.asJsonArray
    for (jsonElement in array) {
        val notificationTemplateDetailed: NotificationTemplateDetailed =
            gson.fromJson(jsonElement, NotificationTemplateDetailed::class.java)
        notificationTemplateList.add(notificationTemplateDetailed)
    }
    return ApiResult(notificationTemplateList.toList())
}

fun parseTemplateList(resourceId: Long, response: Response): ApiResult<List<NotificationTemplate>> {
    val gson = Gson()
    val body = response.body
    val json = body?.parseJsonBody()
    val error = ErrorParser.parseError(json)
    if (error != null) {
        return ApiResult(error)
    }
    val jsonObject = json!!.asJsonObject
    // "items" is required; if getValueOrNull returns null, the !! throws.
    val resourceArray = jsonObject.getValueOrNull<JsonArray>("items") { it.asJsonArray }!!
    val notificationTemplateList: MutableList<NotificationTemplate> = mutableListOf()
    for (jsonElement in resourceArray) {
        if (jsonElement is JsonObject) {
            if (jsonElement.has("id")) {
                // Items that are not objects or have no "id" are skipped, and every item whose id
                // matches adds its templates, so duplicate ids add templates more than once.
                if (jsonElement.get("id").asLong == resourceId) {
                    val templates = parseTemplates(gson, jsonElement, resourceId)
                    if (templates != null) {
                        notificationTemplateList.addAll(templates)
                    }
                }
            }
        }
    }
    return ApiResult(notificationTemplateList)
}

/**
 * Names are fully qualified because, inside this object, a plain call would resolve to the member
 * itself and recurse forever.
 */
object NotificationTemplateParser {
    fun parseTemplates(gson: Gson, json: JsonElement?, resourceId: Long) =
        com.jalberix.wialon.remote.api.notifications.parseTemplates(gson, json, resourceId)
    fun parseTemplateList(resourceId: Long, response: Response) =
        com.jalberix.wialon.remote.api.notifications.parseTemplateList(resourceId, response)
}
