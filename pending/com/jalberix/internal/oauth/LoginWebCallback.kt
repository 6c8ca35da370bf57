package com.jalberix.internal.oauth

import android.view.View
import auth.LoginCallback

class LoginWebCallback(private val activity: WialonAuthenticatorActivity) : LoginCallback {
    override fun showProgress() {
        activity.progressView?.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        activity.progressView?.visibility = View.INVISIBLE
    }

    override fun onAuthSuccess(token: String, userName: String) {
        activity.notifyTokenReceived(token, userName)
    }

    override fun onAuthError(description: String) {
        activity.showErrorFromCallback(description)
    }
}
