/*
 * Builds the intent that opens the authenticator activity, with a bundle of login options taken
 * from the app's config objects. For a known user name it looks up that account and replaces the
 * default server URL with the one stored on the account. Two small helpers run a block only when
 * the connectivity service reports an active, connected network.
 */
package app.auth

import android.accounts.AccountManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import app.auth2.CredentialUpdater
import com.jalberix.internal.oauth.WialonAuthenticatorActivity
import com.jalberix.wialon_local_1504.R
import ui.AlertConfig
import ui.AppConfig

object WialonAuthHelper {
fun createAuthIntent(existsUser: String?, activity: Activity): Intent {
    // One account type string is used both to look up the existing account and as an intent extra.
    val accountType = activity.getString(R.string.wialon_account_type)

    val options = Bundle().apply {
        // This is the default server URL; it is overwritten below when a matching account has its
        // own URL stored.
        putString("key_base_url_extra", AppConfig.baseUrl)
        putString("key_login_url_css", AppConfig.loginUrlCss)
        putBoolean("change_server_available", AlertConfig.isChangeServerAvailable)
        putBoolean("java_script_enable", AlertConfig.isJavaScriptEnabled)
        putString("key_package_extra", activity.packageName)
        putBoolean("key_is_disabled_forgot_password", AlertConfig.isForgotPasswordDisabled)
        // Only a non-null, non-empty user name triggers the account lookup.
        if (!existsUser.isNullOrEmpty()) {
            putString("key_exists_user", existsUser)
            // If account access throws SecurityException, the trace is printed and the intent is
            // still built with the defaults already in the bundle.
            try {
                // An existing account keeps the server it was registered on
                AccountManager.get(activity)
                    .getAccountsByType(accountType)
                    .firstOrNull { it.name == existsUser }
                    ?.let { account ->
                        putString(
                            "key_base_url_extra",
                            AccountManager.get(activity).getUserData(
                                account,
                                "key_base_url_extra"
                            )
                        )
                        // Called only when an account with the given name is found, after its
                        // stored URL has been copied into the bundle.
                        CredentialUpdater.updateCredentialsIfFound(
                            activity,
                            accountType,
                            null
                        )
                    }
            } catch (ex: SecurityException) {
                ex.printStackTrace()
            }
        }
    }

    // All login options travel as one nested Bundle extra next to the account type and the token
    // type.
    return Intent(activity, WialonAuthenticatorActivity::class.java).apply {
        putExtra("accountType", accountType)
        putExtra("key_options_extra", options)
        putExtra("key_token_type_extra", "token_type_full_access")
    }
}

fun runIfOnline(context: Context, function: () -> Unit){
    // When there is no connection, the block is simply not run and the caller is not told.
    if (isNetworkAvailable(context)) function()
}

fun isNetworkAvailable(context: Context): Boolean {
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetworkInfo = connectivityManager.activeNetworkInfo
    // A null active network counts as offline.
    return activeNetworkInfo != null && activeNetworkInfo.isConnected
}
}
