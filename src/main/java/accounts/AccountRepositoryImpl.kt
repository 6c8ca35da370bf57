package accounts

import app.domain.AccountRepository
import app.errors.RequestException
import app.mapper.toAccount
import app.mapper.toAppAccount
import com.jalberix.wialon.domain.entities.AppAccount
import ui.AppConfig

/**
 * The app's accounts as the use cases see them, kept by Android's AccountManager through
 * accountService (AccountService, built for the account type R.string.account_type).
 */
class AccountRepositoryImpl(
    private val accountService: AccountRepository
) : app.gateway.AccountRepository {

    /**
     * Without includeCurrent the account in use is left out of the list.
     */
    override fun getAccounts(includeCurrent: Boolean): List<AppAccount> {
        val current = accountService.getCurrentAccount()
        return accountService.getAccounts()
            .filter { includeCurrent || it != current }
            .map { it.toAppAccount() }
    }

    /**
     * Forgets the account's stored token; the account itself stays.
     */
    override fun deleteAccount(account: AppAccount) {
        accountService.clearAuthToken(account.toAccount())
    }

    /**
     * Null when no account has that login; a failed token request is thrown as RequestException.
     * The account's own server becomes the app's, so the token login that follows goes there.
     */
    override suspend fun fetchAccountToken(login: String): String? {
        val account = accountService.getAccounts().firstOrNull { it.name == login } ?: return null
        accountService.getBaseUrl(account)?.let { AppConfig.baseUrl = it }
        return try {
            accountService.getAccountToken(account)
        } catch (e: Exception) {
            throw RequestException(e.message ?: "")
        }
    }

    override suspend fun clearAccounts() {
        accountService.getAccounts().forEach { accountService.removeAccount(it) }
    }

    /**
     * Removes the account from the device (the RemoveAccount use case calls this).
     */
    override suspend fun saveAccount(account: AppAccount) {
        accountService.removeAccount(account.toAccount())
    }

    /**
     * Throws when no account is in use; the use cases turn that into a failure.
     */
    override fun getCurrentAccount(): AppAccount =
        checkNotNull(accountService.getCurrentAccount()) { "No current account" }.toAppAccount()

    override suspend fun updateAccount(account: AppAccount) {
        accountService.updateAccount(account.toAccount())
    }
}
