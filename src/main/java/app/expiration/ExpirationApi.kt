/*
 * Contract for fetching expiration data from an endpoint with a session id.
 */
package app.expiration

import app.network.ApiResult
import com.jalberix.wialon.data.repository.expiration.ExpirationData

interface ExpirationApi {
    fun fetchAccountData(endpoint: String, paramsJson: String, sid: String): ApiResult<ExpirationData>
}
