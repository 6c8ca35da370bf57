/*
 * Abstraction over GIS HTTP calls that POST or GET an endpoint with query params and yield string
 * lists.
 */
package gis

import app.network.ApiClient
import app.network.ApiResult

interface GisApi {
    fun postRequest(endpoint: String, params: ApiClient.QueryParams): ApiResult<List<String>>
    fun getRequest(endpoint: String, params: ApiClient.QueryParams): ApiResult<List<String>>
}
