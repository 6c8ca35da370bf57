/*
 * Asks Android's AccountManager to update credentials of type token_type_full_access, passing an
 * action value and this app's package name as options. findAccountWithUserData picks the first
 * account of a type whose user data stored under the package name is non-empty.
 * updateCredentialsIfFound runs an update with action 0 on that account. It calls the callback
 * with null when there is no activity or no matching account. refreshCredentials passes a lambda
 * as that callback, so a second update with action 1 on the given account starts after the first
 * completes or is skipped.
 */
package app.auth2

import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.AccountManagerCallback
import android.accounts.AccountManagerFuture
import android.app.Activity
import android.content.Context
import android.os.Bundle

object CredentialUpdater {

    /**
     * Second step of refreshCredentials; it sends action value 1 and reports to the caller's own
     * callback.
     */
    private fun startCredentialUpdate(
        activity: Activity,
        account: Account?,
        callback: AccountManagerCallback<Bundle>?,
        future: AccountManagerFuture<Bundle>?
    ) {
        val options = Bundle().apply {
            putInt("key_credentials_package_action_extra", 1)
            putString("key_package_extra", activity.packageName)
        }
        // With a null handler, AccountManager delivers the callback on the main thread.
        AccountManager.get(activity).updateCredentials(
            account,
            "token_type_full_access",
            options,
            activity,
            callback,
            null
        )
    }

    // Обновление аккаунта
    fun refreshCredentials(
        activity: Activity?,
        account: Account?,
        accountType: String?,
        callback: AccountManagerCallback<Bundle>?
    ) {
        activity ?: return
        // The lambda runs even when no account was found, then with a null future, so the second
        // update still targets the account passed in here.
        updateCredentialsIfFound(activity, accountType) { future ->
            startCredentialUpdate(activity, account, callback, future)
        }
    }

    fun findAccountWithUserData(context: Context?, accountType: String?): Account? {
        context ?: return null
        val am = AccountManager.get(context)
        am.getAccountsByType(accountType).forEach { account ->
            val userData = am.getUserData(account, context.packageName)
            // Null and empty user data both disqualify an account.
            if (!userData.isNullOrEmpty())
                return account
        }
        return null
    }

    fun updateCredentialsIfFound(
        activity: Activity?, accountType: String?,
        callback: AccountManagerCallback<Bundle>?
    ) {
        if (activity == null) {
            // Calling run(null) reports that nothing was started, synchronously on the caller's
            // thread.
            callback?.run(null)
            return
        }
        val account = findAccountWithUserData(activity, accountType)
        if (account != null) {
            val options = Bundle().apply {
                putInt("key_credentials_package_action_extra", 0)
                putString("key_package_extra", activity.packageName)
            }
            AccountManager.get(activity).updateCredentials(
                account,
                "token_type_full_access",
                options,
                activity,
                callback,
                null
            )
        } else {
            callback?.run(null)
        }
    }
}
