/*
 * Wraps the platform AccountManager for one account type and turns its callback-based calls into
 * suspend functions. Each suspending method opens suspendCoroutine and passes the continuation to
 * a small private callback class, which resumes it when the manager or CredentialUpdater calls
 * back. The activity is held weakly and read again on each call. The non-suspending methods query
 * the manager directly.
 */
package app.account

import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.AccountManagerCallback
import android.accounts.AccountManagerFuture
import android.accounts.AuthenticatorException
import android.accounts.OperationCanceledException
import android.app.Activity
import android.os.Bundle
import app.auth2.CredentialUpdater
import app.domain.AccountRepository
import java.io.IOException
import java.lang.ref.WeakReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Implementation of the AccountRepository interface, providing functionality
 * to manage user accounts, authentication, and retrieving associated information.
 */
class AccountService(
    activity: Activity,
    private val accountType: String
) : AccountRepository {

    /**
     * Weak so this service does not keep the activity alive; any later get() may return null once
     * the activity has been collected.
     */
    private val activityRef = WeakReference(activity)
    /**
     * Resolved once, while the constructor argument still holds the activity strongly;
     * removeAccount, clearAuthToken and getBaseUrl fetch their own manager instead.
     */
    private val accountManager = AccountManager.get(activityRef.get())

    /**
     * Requests an authentication token for the given account using the Account Manager service.
     */
    private suspend fun requestAuthToken(account: Account?): Bundle {
        // Suspends until AuthTokenCallback resumes with the result bundle or a wrapped exception.
        return suspendCoroutine { continuation ->
            try {
                // The null handler means the callback is posted to the main thread.
                accountManager.getAuthToken(
                    account,
                    "token_type_full_access",
                    Bundle(),
                    activityRef.get(),
                    AuthTokenCallback(continuation),
                    null
                )
            } catch (e: OperationCanceledException) {
                // Each caught exception is printed and passed into the coroutine as a plain
                // Exception whose message names its type; the last catch reports any other
                // exception as AuthenticatorException too.
                e.printStackTrace()
                continuation.resumeWithException(Exception("OperationCanceledException"))
            } catch (e: IOException) {
                e.printStackTrace()
                continuation.resumeWithException(Exception("IOException"))
            } catch (e: AuthenticatorException) {
                e.printStackTrace()
                continuation.resumeWithException(Exception("AuthenticatorException"))
            } catch (e: Exception) {
                e.printStackTrace()
                continuation.resumeWithException(Exception("AuthenticatorException"))
            }
        }
    }

    override suspend fun getAccountToken(account: Account?): String {
        val result = requestAuthToken(account)

        // Prefers the standard token key, else key_token_extra; the empty bundle produced for a
        // null future holds neither key, so the token ends up null.
        val token = if (result.containsKey(AccountManager.KEY_AUTHTOKEN))
            result.getString(AccountManager.KEY_AUTHTOKEN)
        else
            result.getString("key_token_extra")

        // Callers get an empty string instead of null when no token was found.
        return token ?: ""
    }

    override suspend fun addAccount() {
        // Resumes only when AccountCreationCallback runs, and always with Unit, so a failed
        // creation is not reported to the caller.
        suspendCoroutine<Unit> { continuation ->
            CredentialUpdater.updateCredentialsIfFound(
                activityRef.get(),
                accountType,
                AccountCreationCallback(continuation)
            )
        }
    }

    /**
     * Returns an empty list when no account of this type exists.
     */
    override fun getAccounts(): List<Account> {
        val accounts = accountManager.getAccountsByType(accountType)
        return accounts.toList()
    }

    override suspend fun removeAccount(account: Account?) {
        // Unlike requestAuthToken there is no catch-all, so any other exception thrown here
        // escapes suspendCoroutine to the caller.
        suspendCoroutine<Unit> { continuation ->
            try {
                AccountManager.get(activityRef.get()).removeAccount(
                    account,
                    activityRef.get(),
                    AccountRemovalCallback(continuation),
                    null
                )
            } catch (e: OperationCanceledException) {
                e.printStackTrace()
                continuation.resumeWithException(Exception("OperationCanceledException"))
            } catch (e: IOException) {
                e.printStackTrace()
                continuation.resumeWithException(Exception("IOException"))
            } catch (e: AuthenticatorException) {
                e.printStackTrace()
                continuation.resumeWithException(Exception("AuthenticatorException"))
            }
        }
    }

    override suspend fun updateAccount(account: Account?) {
        suspendCoroutine<Unit> { continuation ->
            CredentialUpdater.refreshCredentials(
                activityRef.get(),
                account,
                accountType,
                AccountUpdateCallback(continuation)
            )
        }
    }

    override fun getCurrentAccount(): Account? {
        return CredentialUpdater.findAccountWithUserData(
            activityRef.get(),
            accountType
        )
    }

    /**
     * Overwrites the same full-access token type that requestAuthToken asks for with an empty
     * string.
     */
    override fun clearAuthToken(account: Account) {
        val accountManager = AccountManager.get(activityRef.get())
        accountManager.setAuthToken(account, "token_type_full_access", "")
    }

    /**
     * Null when no base URL is stored in the account's user data.
     */
    override fun getBaseUrl(account: Account): String? {
        val accountManager = AccountManager.get(activityRef.get())
        return accountManager.getUserData(account, "key_base_url_extra")
    }

    /**
     * A callback class for handling the result of an authentication token request
     * from the account manager.
     */
    private class AuthTokenCallback(
        private val continuation: Continuation<Bundle>
    ) : AccountManagerCallback<Bundle> {

        /**
         * Inside the callback the operation has already finished, so future.result returns at once
         * or rethrows the manager's failure as one of the caught types.
         */
        override fun run(future: AccountManagerFuture<Bundle>?) {
            try {
                // A null future resumes with an empty Bundle, which getAccountToken turns into an
                // empty string.
                if (future == null) {
                    continuation.resume(Bundle())
                    return
                }
                continuation.resume(future.result)
            } catch (e: OperationCanceledException) {
                e.printStackTrace()
                continuation.resumeWithException(Exception("OperationCanceledException"))
            } catch (e: IOException) {
                e.printStackTrace()
                continuation.resumeWithException(Exception("IOException"))
            } catch (e: AuthenticatorException) {
                e.printStackTrace()
                continuation.resumeWithException(Exception("AuthenticatorException"))
            }
        }
    }

    /**
     * Resumes the continuation once the account removal has finished.
     */
    private class AccountRemovalCallback<V>(
        private val continuation: Continuation<Unit>
    ) : AccountManagerCallback<V> {
        /**
         * The future is never read, so removal resumes with Unit whether or not it succeeded; the
         * creation and update callbacks below behave the same way.
         */
        override fun run(future: AccountManagerFuture<V>?) {
            continuation.resume(Unit)
        }
    }

    /**
     * Resumes the continuation once the account creation has finished.
     */
    private class AccountCreationCallback<V>(
        private val continuation: Continuation<Unit>
    ) : AccountManagerCallback<V> {
        override fun run(future: AccountManagerFuture<V>?) {
            continuation.resume(Unit)
        }
    }

    /**
     * A callback class used for handling account update operations.
     */
    private class AccountUpdateCallback<V>(
        private val continuation: Continuation<Unit>
    ) : AccountManagerCallback<V> {
        override fun run(future: AccountManagerFuture<V>?) {
            continuation.resume(Unit)
        }
    }
}
