package auth

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.jalberix.internal.oauth.WialonAuthenticatorActivity
import com.jalberix.wialon_local_1504.R
import ui.AlertConfig
import ui.AppConfig

/**
 * The authenticator of the app's account type, bound by WialonAuthenticatorService.
 *
 * Accounts are created by the OAuth login page (WialonAuthenticatorActivity), which stores the
 * full-access token with the account. Besides that token, each account can carry one user-data
 * entry per app package (key: the package name, value: when the package took the account); the
 * account holding the entry of a package is that package's current account
 * (app.auth2.CredentialUpdater.findAccountWithUserData). updateCredentials moves that entry.
 */
class AccountAuthenticator(private val context: Context) : AbstractAccountAuthenticator(context) {

    /** Opens the login page, which adds the new account itself. */
    override fun addAccount(
        response: AccountAuthenticatorResponse?,
        accountType: String?,
        authTokenType: String?,
        requiredFeatures: Array<out String>?,
        options: Bundle?
    ): Bundle {
        val intent = loginIntent(response, accountType, authTokenType, Bundle(options ?: Bundle()))
        return Bundle().apply { putParcelable(AccountManager.KEY_INTENT, intent) }
    }

    /**
     * Called by the account manager only when it holds no token of that type for the account. The
     * login page is not opened from here: the app itself opens it for the account when the token
     * request fails (its account list turns a failed token request into a login prompt).
     */
    override fun getAuthToken(
        response: AccountAuthenticatorResponse?,
        account: Account,
        authTokenType: String?,
        options: Bundle?
    ): Bundle {
        val type = authTokenType ?: TOKEN_TYPE_FULL_ACCESS
        val token = AccountManager.get(context).peekAuthToken(account, type)
        return if (token != null) {
            Bundle().apply {
                putString(AccountManager.KEY_ACCOUNT_NAME, account.name)
                putString(AccountManager.KEY_ACCOUNT_TYPE, account.type)
                putString(AccountManager.KEY_AUTHTOKEN, token)
            }
        } else {
            Bundle().apply {
                putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_BAD_AUTHENTICATION)
                putString(AccountManager.KEY_ERROR_MESSAGE, "No token stored for ${account.name}, log in again")
            }
        }
    }

    /**
     * Takes or releases the account as the current one of the calling package, as told by
     * options: "key_credentials_package_action_extra" 1 takes it (the package's entry is written
     * to this account), 0 releases it (the package's entry is removed from every account of the
     * type); "key_package_extra" names the package.
     */
    override fun updateCredentials(
        response: AccountAuthenticatorResponse?,
        account: Account,
        authTokenType: String?,
        options: Bundle?
    ): Bundle {
        val am = AccountManager.get(context)
        val packageName = options?.getString(KEY_PACKAGE) ?: context.packageName
        when (options?.getInt(KEY_PACKAGE_ACTION, ACTION_TAKE) ?: ACTION_TAKE) {
            ACTION_RELEASE -> am.getAccountsByType(account.type).forEach {
                am.setUserData(it, packageName, null)
            }
            else -> am.setUserData(account, packageName, System.currentTimeMillis().toString())
        }
        return Bundle().apply {
            putString(AccountManager.KEY_ACCOUNT_NAME, account.name)
            putString(AccountManager.KEY_ACCOUNT_TYPE, account.type)
        }
    }

    override fun getAuthTokenLabel(authTokenType: String?): String? =
        if (authTokenType == TOKEN_TYPE_FULL_ACCESS) context.getString(R.string.login_token_full_access) else null

    override fun hasFeatures(
        response: AccountAuthenticatorResponse?,
        account: Account?,
        features: Array<out String>?
    ): Bundle = Bundle().apply {
        // The accounts have no optional features.
        putBoolean(AccountManager.KEY_BOOLEAN_RESULT, features.isNullOrEmpty())
    }

    override fun editProperties(response: AccountAuthenticatorResponse?, accountType: String?): Bundle =
        throw UnsupportedOperationException()

    override fun confirmCredentials(
        response: AccountAuthenticatorResponse?,
        account: Account?,
        options: Bundle?
    ): Bundle = throw UnsupportedOperationException()

    /**
     * The login page with the same options the app passes it (app.auth.WialonAuthHelper), each
     * only where the caller's options lack it.
     */
    private fun loginIntent(
        response: AccountAuthenticatorResponse?,
        accountType: String?,
        authTokenType: String?,
        options: Bundle
    ): Intent {
        if (!options.containsKey("key_base_url_extra")) options.putString("key_base_url_extra", AppConfig.baseUrl)
        if (!options.containsKey("key_login_url_css")) options.putString("key_login_url_css", AppConfig.loginUrlCss)
        if (!options.containsKey("change_server_available")) options.putBoolean("change_server_available", AlertConfig.isChangeServerAvailable)
        if (!options.containsKey("java_script_enable")) options.putBoolean("java_script_enable", AlertConfig.isJavaScriptEnabled)
        if (!options.containsKey(KEY_PACKAGE)) options.putString(KEY_PACKAGE, context.packageName)
        if (!options.containsKey("key_is_disabled_forgot_password")) options.putBoolean("key_is_disabled_forgot_password", AlertConfig.isForgotPasswordDisabled)
        return Intent(context, WialonAuthenticatorActivity::class.java).apply {
            putExtra("accountType", accountType ?: context.getString(R.string.account_type))
            putExtra("key_options_extra", options)
            putExtra("key_token_type_extra", authTokenType ?: TOKEN_TYPE_FULL_ACCESS)
            putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)
        }
    }

    private companion object {
        const val TOKEN_TYPE_FULL_ACCESS = "token_type_full_access"
        const val KEY_PACKAGE = "key_package_extra"
        const val KEY_PACKAGE_ACTION = "key_credentials_package_action_extra"
        const val ACTION_RELEASE = 0
        const val ACTION_TAKE = 1
    }
}
