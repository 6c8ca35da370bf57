package com.jalberix.internal.oauth

import android.app.Service
import android.content.Intent
import android.os.IBinder
import auth.AccountAuthenticator

/**
 * Service to handle Account authentication. It instantiates the authenticator
 * and returns its IBinder.
 */
class WialonAuthenticatorService : Service() {
    override fun onBind(intent: Intent): IBinder? = AccountAuthenticator(this).iBinder
}
