/*
 * Performs the account data request over HTTP. It posts a form with the service name, the JSON
 * params and the session id to the ajax page under the given endpoint, then hands successful
 * responses to ExpirationParser. The whole request runs inside executeSafely from ApiRepository.
 */
package app.expiration

import app.network.ApiClient
import app.network.ApiRepository
import app.network.ApiResult
import com.jalberix.wialon.data.repository.expiration.ExpirationData

class RemoteExpirationApi(
    private val client: ApiClient
) : ApiRepository(), ExpirationApi {
    override fun fetchAccountData(endpoint: String, paramsJson: String, sid: String): ApiResult<ExpirationData> {
        return executeSafely {
            requestAccountData(endpoint, paramsJson, sid)
        }
    }

    private fun requestAccountData(endpoint: String, paramsJson: String, sid: String): ApiResult<ExpirationData> {
        val url = "$endpoint/wialon/ajax.html"
        val params = ApiClient.QueryParams().apply {
            addParam("svc", "core/get_account_data")
            addParam("params", paramsJson)
            addParam("sid", sid)
        }
        val response = client.postForm(url, params)
        if (response.isSuccessful) {
            return ExpirationParser.parseExpiration(response)
        }
        // No return follows this call, so throwForResponse must have return type Nothing.
        throwForResponse(response)
    }
}
