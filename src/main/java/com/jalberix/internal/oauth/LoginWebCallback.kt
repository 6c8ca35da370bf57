/*
 * Relays login page events from the web view client to the authenticator activity: page loading
 * toggles its progress view, a token becomes an account, and errors open its retry dialog.
 */
package com.jalberix.internal.oauth

import android.view.View
import app.login.LoginCallback

class LoginWebCallback(private val activity: WialonAuthenticatorActivity) : LoginCallback {
    override fun onPageLoadingStarted() {
        activity.progressView?.visibility = View.VISIBLE
    }

    override fun onPageLoadingFinished() {
        activity.progressView?.visibility = View.INVISIBLE
    }

    override fun onAuthorized(token: String, userName: String) {
        activity.notifyTokenReceived(token, userName)
    }

    override fun onError(description: String) {
        activity.showErrorFromCallback(description)
    }
}
