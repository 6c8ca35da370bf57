package app.domain

import android.accounts.Account

/**
 * The accounts of this app kept by the Android account manager: their tokens, server addresses
 * and the one in use.
 */
interface AccountRepository {
    suspend fun getAccountToken(account: Account?): String
    suspend fun addAccount()
    fun getAccounts(): List<Account>
    suspend fun removeAccount(account: Account?)
    suspend fun updateAccount(account: Account?)
    fun getCurrentAccount(): Account?
    fun clearAuthToken(account: Account)
    fun getBaseUrl(account: Account): String?
}
