/*
 * Implements NotificationsApi on top of ApiClient. Each direct call posts a form with svc, params
 * and sid fields to "<endpoint>/wialon/ajax.html" inside executeSafely and passes any non-success
 * HTTP status to throwForResponse. It then parses the body with ResourceDataParser,
 * parseDetailedTemplates or an inline ErrorParser check. Errors reported inside a successful body
 * are returned as ApiResult(error). updateNotifications only queues calls on a BatchBuilder.
 */
package com.jalberix.wialon.remote.api.notifications

import app.batch.BatchBuilder
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.jalberix.wialon.data.model.ResourceData
import com.jalberix.wialon.data.repository.notification.NotificationTemplateDetailed
import com.jalberix.wialon.remote.model.MobileAppModel
import com.jalberix.wialon.remote.parser.ResourceDataParser
import com.jalberix.wialon.remote.parser.parseJsonBody
import app.network.ApiClient
import app.network.ApiRepository
import app.network.ApiResult
import app.network.ErrorOnlyResponseParser
import app.network.ErrorParser

class NotificationsApiImpl(private val client: ApiClient) : ApiRepository(), NotificationsApi {

    override fun updateNotifications(params: List<JsonObject>): BatchBuilder {
        val builder = BatchBuilder()
        // Adds one "resource/update_notification" call per JsonObject, in list order, and each
        // reply is read only for errors; an empty list gives an empty builder.
        params.forEach { data -> builder.addCall("resource/update_notification", data, ErrorOnlyResponseParser(Gson())) }
        return builder
    }

    override fun updateDataFlags(resourceId: Long, apiUrl: String, paramsJson: String, sid: String): ApiResult<List<ResourceData>> {
        return executeSafely {
            val url = "$apiUrl/wialon/ajax.html"
            val params = ApiClient.QueryParams()
            params.addParam("svc", "core/update_data_flags")
            params.addParam("params", paramsJson)
            params.addParam("sid", sid)
            val response = client.postForm(url, params)
            // The status check comes before parsing, so an error page body is never handed to the
            // JSON parser.
            if (!response.isSuccessful) {
                throwForResponse(response)
            }
            // resourceId goes to the parser, which builds the returned ApiResult from the
            // response.
            ResourceDataParser(Gson(), resourceId).parseResponse(response)
        }
    }

    override fun getNotificationTemplates(endpoint: String, paramsJson: String, sid: String): ApiResult<List<NotificationTemplateDetailed>> {
        return executeSafely {
            val url = "$endpoint/wialon/ajax.html"
            val params = ApiClient.QueryParams()
            params.addParam("svc", "resource/get_notification_data")
            params.addParam("params", paramsJson)
            params.addParam("sid", sid)
            val response = client.postForm(url, params)
            if (!response.isSuccessful) {
                throwForResponse(response)
            }
            parseDetailedTemplates(response)
        }
    }

    override fun updateNotification(endpoint: String, paramsJson: String, sid: String): ApiResult<Unit> {
        return executeSafely {
            val url = "$endpoint/wialon/ajax.html"
            // Stays null when the response has no body, in which case ErrorParser is given null.
            var parsedBody: JsonElement? = null
            val params = ApiClient.QueryParams()
            params.addParam("svc", "resource/update_notification")
            params.addParam("params", paramsJson)
            params.addParam("sid", sid)
            val response = client.postForm(url, params)
            if (!response.isSuccessful) {
                throwForResponse(response)
            }
            val responseBody = response.body
            if (responseBody != null) {
                parsedBody = responseBody.parseJsonBody()
            }
            val error = ErrorParser.parseError(parsedBody)
            if (error != null) {
                // As the last expression of the lambda, this if/else is the value executeSafely
                // receives.
                ApiResult(error)
            } else {
                ApiResult(Unit)
            }
        }
    }

    override fun updateMobileApp(endpoint: String, paramsJson: String, sid: String): ApiResult<MobileAppModel> {
        return executeSafely {
            val url = "$endpoint/wialon/ajax.html"
            val params = ApiClient.QueryParams()
            params.addParam("svc", "user/update_mobile_app")
            params.addParam("params", paramsJson)
            params.addParam("sid", sid)
            val response = client.postForm(url, params)
            val responseBody = response.body
            // Unlike the other calls, the body is parsed before the status check.
            val jsonBody = if (responseBody != null) responseBody.parseJsonBody() else null
            if (!response.isSuccessful) {
                throwForResponse(response)
            }
            val error = ErrorParser.parseError(jsonBody)
            if (error != null) {
                // The labeled return leaves only the lambda and hands the error result to
                // executeSafely.
                return@executeSafely ApiResult(error)
            }
            // The array needs at least two elements; with fewer, get(1) throws.
            val jsonArray = jsonBody!!.asJsonArray
            // The second element holds the model; when it is null only the id from the first element is known
            val mobileAppModel = if (!jsonArray.get(1).isJsonNull) {
                Gson().fromJson<MobileAppModel>(jsonArray.get(1).asJsonObject, object : TypeToken<MobileAppModel>() {}.type)
            } else {
                // For a body such as [42, null], this gives MobileAppModel(42).
                MobileAppModel(jsonArray.get(0).asLong)
            }
            ApiResult(mobileAppModel)
        }
    }
}
