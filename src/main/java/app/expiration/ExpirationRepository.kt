/*
 * Builds the account data request for a session and passes the ApiResult to the inherited unwrap,
 * which returns plain ExpirationData to ExpirationRemoteSource callers.
 */
package app.expiration

import app.expiration2.ExpirationRemoteSource
import ui.UrlHelper
import app.network.ResponseUnwrapper
import com.google.gson.JsonObject
import com.jalberix.wialon.data.repository.expiration.ExpirationData

class ExpirationRepository(
    private val expirationApi: ExpirationApi,
    private val urlHelper: UrlHelper
) : ResponseUnwrapper(), ExpirationRemoteSource {
    override fun fetchExpiration(sid: String): ExpirationData {
        // The params are the JSON object {"type":2} serialized to a string.
        val paramsJson = JsonObject().apply {
            addProperty("type", 2)
        }.toString()
        return unwrap(expirationApi.fetchAccountData(urlHelper.getBaseUrl(), paramsJson, sid))
    }

    companion object {
    }
}
