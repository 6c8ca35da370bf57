/*
 * Implements GisApi on top of an ApiClient, sending either form POSTs or parameterized GETs and
 * parsing the response body as a string array. Each public method wraps its private executor in
 * executeSafely from ApiRepository. Inside the executors, a response that is not successful goes
 * to throwForResponse before any parsing.
 */
package gis

import app.network.ApiClient
import app.network.ApiRepository
import app.network.ApiResult
import com.jalberix.wialon.remote.item.ItemResponseParser
import okhttp3.Response

class GisApiClient(
    private val client: ApiClient,
) : ApiRepository(), GisApi {

    /**
     * Takes the client instance as a parameter rather than using the receiver; both public methods
     * pass this.
     */
    private fun executeGet(
        gisApiClient: GisApiClient,
        endpoint: String,
        params: ApiClient.QueryParams,
    ): ApiResult<List<String>> {
        // The body is parsed only when the response is successful; otherwise throwForResponse is called first.
        val response = gisApiClient.client.getWithParams(endpoint, params)
        if (!response.isSuccessful) {
            gisApiClient.throwForResponse(response)
        }
        return ItemResponseParser.parseStringArray(response)
    }

    /**
     * Same flow as executeGet, except the params travel as a form body through postForm.
     */
    private fun executePost(
        gisApiClient: GisApiClient,
        endpoint: String,
        params: ApiClient.QueryParams,
    ): ApiResult<List<String>> {
        val response = gisApiClient.client.postForm(endpoint, params)
        if (!response.isSuccessful) {
            gisApiClient.throwForResponse(response)
        }
        return ItemResponseParser.parseStringArray(response)
    }

    override fun postRequest(
        endpoint: String,
        params: ApiClient.QueryParams,
    ): ApiResult<List<String>> {
        // The POST executor runs inside executeSafely, which produces the ApiResult returned to
        // callers such as AddressService.getAddressNames.
        return executeSafely {
            executePost(this, endpoint, params)
        }
    }

    override fun getRequest(
        endpoint: String,
        params: ApiClient.QueryParams,
    ): ApiResult<List<String>> {
        // The GET executor runs inside executeSafely; AddressService.getAddresses goes through
        // this path.
        return executeSafely {
            executeGet(this, endpoint, params)
        }
    }
}
