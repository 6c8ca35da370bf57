/*
 * Loads messages from an endpoint with a JSON params string and session id, returning them wrapped
 * in ApiResult.
 */
package com.jalberix.wialon.remote.messages

import app.network.ApiResult
import com.jalberix.wialon.remote.model.MessageModel

interface MessagesApi {

    fun loadMessages(
        endpoint: String,
        paramsJson: String,
        sid: String
    ): ApiResult<List<MessageModel>>
}
