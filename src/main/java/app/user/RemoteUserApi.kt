package app.user

import app.network.ApiClient
import app.network.ApiRepository
import app.network.ApiResult
import app.network.ErrorOnlyResponseParser
import com.google.gson.Gson

/**
 * The user service calls that this app makes, posted to
 * "<endpoint>/wialon/ajax.html" with the session id.
 */
class RemoteUserApi(private val client: ApiClient) : ApiRepository() {

    /**
     * "user/update_password": the server answers {} on success, or an error code. The answer is
     * parsed only for errors.
     */
    fun updatePassword(endpoint: String, paramsJson: String, sid: String): ApiResult<Unit> = executeSafely {
        val url = "$endpoint/wialon/ajax.html"
        val params = ApiClient.QueryParams().apply {
            addParam("svc", "user/update_password")
            addParam("params", paramsJson)
            addParam("sid", sid)
        }
        val response = client.postForm(url, params)
        if (!response.isSuccessful) throwForResponse(response)
        ErrorOnlyResponseParser(Gson()).parseResponse(response)
    }
}
