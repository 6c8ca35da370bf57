package start

import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.AccountManagerCallback
import android.accounts.AccountManagerFuture
import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import auth.AccountAuthenticator
import java.util.concurrent.TimeUnit
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAccountManager

/**
 * The system account service as far as the host (Robolectric) lacks it: updateCredentials hands the
 * request to the app's own authenticator (the one its WialonAuthenticatorService binds), as Android
 * does, and answers the caller's callback on its handler.
 */
@Implements(AccountManager::class)
class AccountServiceShadow : ShadowAccountManager() {

    @Implementation
    protected fun updateCredentials(
        account: Account, authTokenType: String?, options: Bundle?, activity: Activity?,
        callback: AccountManagerCallback<Bundle>?, handler: Handler?,
    ): AccountManagerFuture<Bundle> {
        val context = activity ?: error("updateCredentials needs the calling activity here")
        val future = Done(AccountAuthenticator(context).updateCredentials(null, account, authTokenType, options))
        callback?.let { Handler(handler?.looper ?: Looper.getMainLooper()).post { it.run(future) } }
        return future
    }

    private class Done(private val result: Bundle) : AccountManagerFuture<Bundle> {
        override fun cancel(mayInterruptIfRunning: Boolean) = false
        override fun isCancelled() = false
        override fun isDone() = true
        override fun getResult() = result
        override fun getResult(timeout: Long, unit: TimeUnit?) = result
    }
}
