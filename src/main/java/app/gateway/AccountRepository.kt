/*
 * Abstracts storage and lookup of app accounts. Saving, updating, clearing and fetching a token
 * are suspending calls, so callers need a coroutine.
 */
package app.gateway

import app.errors.RequestException
import com.jalberix.wialon.domain.entities.AppAccount

interface AccountRepository {
    fun getAccounts(includeCurrent: Boolean): List<AppAccount>
    fun deleteAccount(account: AppAccount)
    /**
     * fetchAccountToken can throw RequestException and may return null instead of a token.
     */
    @Throws(RequestException::class)
    suspend fun fetchAccountToken(login: String): String?
    suspend fun clearAccounts()
    suspend fun saveAccount(account: AppAccount)
    fun getCurrentAccount(): AppAccount
    suspend fun updateAccount(account: AppAccount)
}
