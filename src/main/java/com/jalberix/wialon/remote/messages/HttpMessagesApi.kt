/*
 * Loads messages by posting a form with the service name, a JSON params string and the session id,
 * then turns the JSON reply into an ApiResult. A non-success HTTP status is passed to
 * throwForResponse inside executeSafely. Otherwise parseMessages checks for an error first,
 * unwraps a "messages" field if asked, and deserializes an array into MessageModel items.
 */
package com.jalberix.wialon.remote.messages

import app.network.ApiClient
import app.network.ApiRepository
import app.network.ApiResult
import app.network.ErrorParser
import com.google.gson.Gson
import com.jalberix.wialon.remote.model.Error
import com.jalberix.wialon.remote.model.MessageModel
import com.jalberix.wialon.remote.parser.parseJsonBody
import okhttp3.Response

class HttpMessagesApi(
    private val client: ApiClient
) : ApiRepository(), MessagesApi {

    override fun loadMessages(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): ApiResult<List<MessageModel>> = executeSafely {
        val url = "$endpoint/wialon/ajax.html"
        val params = ApiClient.QueryParams().apply {
            addParam("svc", "messages/load_interval")
            addParam("params", paramsJson)
            addParam("sid", sid)
        }
        val response = client.postForm(url, params)
        if (!response.isSuccessful) throwForResponse(response)
        // Passing true lets both {"messages":[...]} and a bare array yield the list.
        parseMessages(response, true)
    }

    private fun parseMessages(response: Response, unwrapMessages: Boolean): ApiResult<List<MessageModel>> {
        val body = response.body?.parseJsonBody()
        // This check runs before unwrapping, so whatever ErrorParser finds is returned even if the
        // reply also holds messages.
        val error = ErrorParser.parseError(body)
        if (error != null) {
            return ApiResult(error)
        }

        var payload = body
        if (unwrapMessages && payload?.isJsonObject == true && payload.asJsonObject.has("messages")) {
            payload = payload.asJsonObject.get("messages")
        }

        if (payload != null && payload.isJsonArray) {
            // The MessageListType token makes Gson build each element as MessageModel.
            val messages = Gson().fromJson<List<MessageModel>>(payload, MessageListType().type)
            return ApiResult(messages)
        }

        // Reached when the body is null, or is not an array after unwrapping, as with
        // {"messages":{}}.
        return ApiResult(Error())
    }
}
