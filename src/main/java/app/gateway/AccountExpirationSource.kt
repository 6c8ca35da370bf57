/*
 * Declares one lookup that returns account expiration info, optionally forcing a refresh.
 */
package app.gateway

import com.jalberix.wialon.domain.entities.ExpirationInfo

interface AccountExpirationSource {
    fun getExpirationInfo(forceRefresh: Boolean): ExpirationInfo
}
