/*
 * Signs in so that the account manager holds one account of the app's type, then binds
 * WialonAuthenticatorService the way the system does, with the authenticator intent action. It
 * calls getAuthToken on the binder's local interface by reflection, because that interface and its
 * response type are hidden platform types. The reply is captured through a dynamic proxy. The
 * token must come back with the account's name and be one the server's fleet lists.
 */
package com.jalberix.internal.oauth

import android.accounts.AccountManager
import android.content.Intent
import android.os.Bundle
import com.jalberix.wialon_local_1504.R
import java.lang.reflect.Proxy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.AccountServiceShadow
import start.StartedApp

/** The bound authenticator service hands the system the signed-in account's token, one the server accepts. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AccountServiceShadow::class])
class AuthenticatorServiceTest {
    private lateinit var app: StartedApp

    @After
    fun stop() = app.stop()

    @Test
    fun boundAuthenticatorGivesTheAccountsServerToken() {
        app = StartedApp.signedIn()
        // single() fails if sign-in left no account, or more than one, of this type.
        val account = AccountManager.get(app.activity).getAccountsByType(app.activity.getString(R.string.wialon_account_type)).single()

        val binder = Robolectric.buildService(WialonAuthenticatorService::class.java).create().get()
            .onBind(Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT))!!
        // The system's side of the binding: the AIDL interface the account service calls.
        shadowOf(app.activity.application).grantPermissions("android.permission.ACCOUNT_MANAGER")
        // Service and caller share one process here, so queryLocalInterface returns the stub
        // object itself and no parcel transfer takes place.
        val authenticator = binder.queryLocalInterface("android.accounts.IAccountAuthenticator")!!
        val responseType = Class.forName("android.accounts.IAccountAuthenticatorResponse")
        var result: Bundle? = null
        // Every callback returns null. onResult keeps the bundle, and onError fails the test at
        // once.
        val response = Proxy.newProxyInstance(responseType.classLoader, arrayOf(responseType)) { _, method, args ->
            if (method.name == "onResult") result = args[0] as Bundle
            if (method.name == "onError") throw AssertionError("authenticator error ${args.toList()}")
            null
        }
        // The method is looked up by the exact parameter types of the hidden interface method.
        // isAccessible lets invoke reach it even when its declaring class is not public.
        authenticator.javaClass.getMethod("getAuthToken", responseType, android.accounts.Account::class.java, String::class.java, Bundle::class.java)
            .apply { isAccessible = true }
            .invoke(authenticator, response, account, "token_type_full_access", Bundle())

        // result is only set if onResult ran during invoke. If the reply came later or never came,
        // the !! fails here.
        val token = result!!.getString(AccountManager.KEY_AUTHTOKEN)
        assertEquals(account.name, result!!.getString(AccountManager.KEY_ACCOUNT_NAME))
        assertTrue("server knows token $token among ${app.server.fleet.tokens.keys}", token in app.server.fleet.tokens)
    }
}
