/*
 * Supplies expiration data for a time zone identifier.
 */
package app.expiration2

import com.jalberix.wialon.data.repository.expiration.ExpirationData

interface ExpirationRemoteSource {
    fun fetchExpiration(timezone: String): ExpirationData
}
