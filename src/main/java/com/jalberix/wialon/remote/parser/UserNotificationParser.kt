/*
 * Builds user notifications from a JSON array whose objects carry a "d" object holding a "usnf"
 * map. Each map entry that has its own "d" text becomes one UserNotificationModel, with isRead set
 * to false and s set to an empty string. Outer items lacking "d" or "i", and map entries lacking
 * "d", are skipped. The text is first tried as JSON, so a wrapped message keeps only its body.
 */
package com.jalberix.wialon.remote.parser

import app.network.ApiResult
import app.network.ErrorParser
import app.network.ResponseParser
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.jalberix.wialon.data.model.MessageContents
import com.jalberix.wialon.data.model.UserNotificationModel

class UserNotificationParser(gson: Gson) : ResponseParser<List<UserNotificationModel>>(gson) {

    override fun parseElement(element: JsonElement?): ApiResult<List<UserNotificationModel>> {
        val error = ErrorParser.parseError(element)
        if (error != null) return ApiResult(error)

        val result = mutableListOf<UserNotificationModel>()
        // A null element here gives an empty list, not an exception.
        element?.asJsonArray?.forEach {
            val o = it.asJsonObject
            if (o.has("d") && o.has("i")) {
                val dElement = o["d"].asJsonObject
                if (dElement.has("usnf")) {
                    val usnf = dElement["usnf"].asJsonObject
                    val entrySet = usnf.entrySet()
                    // The "h", "t" and "id" keys are read without a has check, so each entry that
                    // has "d" must also carry all three.
                    entrySet.forEach { it ->
                        if (it.value.asJsonObject.has("d")) {
                            var emailContent = it.value.asJsonObject["d"].asString
                            val header = it.value.asJsonObject["h"].asString
                            val time = it.value.asJsonObject["t"].asLong
                            val id = it.value.asJsonObject["id"].asInt

                            try {
                                val element2 = JsonParser().parse(emailContent)
                                // When the text parses to an object, its "body" string replaces
                                // the text, or a single space when there is no body. Text that
                                // does not parse as a JSON object reaches the catch and stays
                                // unchanged.
                                emailContent = if (element2.asJsonObject.has("body")) {
                                    element2.asJsonObject["body"].asString
                                } else {
                                    " "
                                }
                            } catch (e: Exception) {
                                // content is not a JSON object: keep the raw text
                            }

                            result.add(
                                UserNotificationModel(
                                    id = id,
                                    creationTime = time,
                                    messageContents = MessageContents(emailContent),
                                    h = header,
                                    s = "",
                                    isRead = false
                                )
                            )
                        }
                    }
                }
            }
        }

        return ApiResult(result)
    }
}
