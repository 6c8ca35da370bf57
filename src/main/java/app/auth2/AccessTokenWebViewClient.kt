/*
 * Watches a WebView log-in flow for a navigation to the redirect address that carries access_token
 * and user_name query parameters, and hands them to the callback once. Redirects are checked both
 * when a page starts and when a navigation is about to happen; the redirectHandled flag stops a
 * second match from reporting again. pageVisible is cleared on a load error and set again when a
 * new navigation is allowed, so a finished load shows and focuses the WebView only if no error
 * came first.
 */
package app.auth2

import android.app.AlertDialog
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.login.LoginCallback
import java.net.IDN

/**
 * WebViewClient that detects the redirect URL of the log-in process and hands the access token and user name to the callback
 * @property authCallback is notified about page loading, loading errors and the received access token.
 */
class AccessTokenWebViewClient(private val redirectUrl: String, private val authCallback: LoginCallback) : WebViewClient() {
    /**
     * Set to true once and never reset, so each instance reports at most one authorisation;
     * Volatile makes the write visible across threads.
     */
    @Volatile
    private var redirectHandled: Boolean = false
    private var pageVisible: Boolean = true

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        authCallback.onPageLoadingFinished()
        if (pageVisible) {
            view.visibility = View.VISIBLE
            view.requestFocus()
        }
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        authCallback.onPageLoadingStarted()
        handleRedirect(url)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        // If onPageFinished follows this error, the cleared flag keeps the error page hidden.
        pageVisible = false
        authCallback.onPageLoadingFinished()
        error?.let {
            authCallback.onError(it.description.toString())
        }
    }

    /**
     * Leaves the choice to the user: the positive button continues loading despite the certificate
     * error, and cancel stops the load.
     */
    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        val builder = AlertDialog.Builder(view.context)
        builder.setMessage(R.string.login_ssl_error_message)
        builder.setPositiveButton(R.string.login_ssl_proceed) { _, _ ->
            handler.proceed()
        }
        builder.setNegativeButton(android.R.string.cancel) { _, _ ->
            handler.cancel()
        }
        builder.create().show()
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        request?.let {
            // Returning true stops the WebView from loading the redirect URL once the token has
            // been taken.
            if (handleRedirect(it.url.toString())) return true
        }

        pageVisible = true
        return false
    }

    private fun handleRedirect(url: String): Boolean {
        // The whole redirectUrl is converted with IDN.toASCII and then matched as a plain
        // substring anywhere in url.
        val host = IDN.toASCII(redirectUrl)
        return if (url.contains(host) && !redirectHandled) {
            val uri = Uri.parse(url)
            val hasResult = uri.getQueryParameter("access_token")
            val username = uri.getQueryParameter("user_name")
            // An empty user_name is accepted, but a missing or empty access_token is not. In that
            // case false is returned and the page loads normally.
            if (!hasResult.isNullOrEmpty() && username != null) {
                redirectHandled = true
                authCallback.onAuthorized(hasResult, username)
                true
            } else {
                false
            }
        } else false
    }
}
