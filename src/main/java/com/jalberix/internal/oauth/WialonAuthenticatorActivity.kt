/*
 * Runs a login page in a web view and turns the token it yields into a device account. initViews
 * reads settings from the intent's options bundle and starts loadLoginPage, which builds the login
 * url on a background thread, optionally probes http and https candidates, and loads the result on
 * the UI thread with a client that reports back through LoginWebCallback. A token goes to
 * addAccount, which registers the account and finishes with RESULT_OK once credentials are
 * refreshed. Errors offer a retry dialog, and staying stopped for five minutes cancels the login.
 */
package com.jalberix.internal.oauth

import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.AccountManagerCallback
import android.accounts.AccountManagerFuture
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.util.Pair
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import app.auth2.AccessTokenWebViewClient
import app.auth2.CredentialUpdater
import app.auth2.R
import auth.StatusDialogs
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.net.IDN
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class WialonAuthenticatorActivity : AppCompatActivity() {
    /**
     * Shared by the retry dialog and the status dialogs; showErrorDialog checks it so a second
     * dialog is not opened while one is showing.
     */
    private var errorDialog: AlertDialog? = null
        private set
    /**
     * Server address, set from the options, from the url field, or by the background probe, which
     * writes back the winning candidate with its scheme; it ends up in the account name and user
     * data.
     */
    private var baseUrl: String? = null
        private set
    var serverUrlField: EditText? = null
        private set
    internal var progressView: View? = null
        private set
    private var webView: WebView? = null
        private set
    /**
     * While false, the login url carries forgot_password=1.
     */
    private var forgotPasswordDisabled = false
        private set
    /**
     * Set only once the account is added; the timeout started in onStop checks it before
     * cancelling.
     */
    private var authenticated = false
        private set
    /**
     * Pending five minute timeout from onStop; onResume cancels it.
     */
    private var loadJob: Job? = null
    /**
     * Optional stylesheet address for the login url; empty means no css_url parameter is added.
     */
    private var cssUrl: String = ""
        private set
    /**
     * Main dispatcher scope used for the timeout; cancelled in onDestroy so a pending timer does
     * not outlive the activity.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun notifyTokenReceived(token: String, userName: String) {
        addAccount(token, userName)
    }

    fun showErrorFromCallback(description: String) {
        showErrorDialog(description)
    }

    private fun showStatusDialog(statusResId: Int) {
        errorDialog = StatusDialogs.showStatusDialog(this, statusResId, errorDialog)
    }

    /**
     * Saves the account for the received token. With server change allowed the account name
     * becomes the user name, a backslash and the base url, and buildLoginUrlPair later splits
     * key_exists_user at that backslash to recover the user part.
     */
    private fun addAccount(token: String, userName: String) {
        var user = userName
        if (isServerChangeAllowed()) {
            user = "$userName\\$baseUrl"
        }

        // Without an account type nothing is saved and the activity stays open.
        val type = intent.getStringExtra("accountType") ?: return
        val account = Account(user, type)
        val am = AccountManager.get(this)
        val userData = Bundle()
        val optionsExtra = intent.getBundleExtra("key_options_extra")!!
        // Package recorded as the account creator; falls back to this app's own package when the
        // options name none.
        val packageName = optionsExtra.getString("key_package_extra") ?: packageName
        // One timestamp is stored under both the package name and the creation time key, so the
        // two values match.
        val creationTime = System.currentTimeMillis()
        userData.putString("key_base_url_extra", baseUrl)
        userData.putString(packageName, creationTime.toString())
        userData.putString("key_credentials_account_creator_package_extra", packageName)
        userData.putString(
            "key_credentials_account_creation_time_extra",
            creationTime.toString()
        )
        // The account is added with no password; the token is stored separately under the
        // requested token type.
        am.addAccountExplicitly(account, null, userData)
        am.setAuthToken(account, intent.getStringExtra("key_token_type_extra"), token)
        // Completion of the credential refresh ends the flow through onAccountAdded; the future's
        // result is not inspected.
        val cb = AccountManagerCallback<Bundle> { future -> onAccountAdded(future) }
        CredentialUpdater
            .refreshCredentials(this, account, type, cb)
    }

    private fun onAccountAdded(future: AccountManagerFuture<Bundle?>) {
        // Marked before finishing so a timeout firing afterwards does not replace RESULT_OK with a
        // cancellation.
        authenticated = true
        setResult(RESULT_OK)
        finish()
    }

    /**
     * Treats the Enter key or the Done and Go IME actions as a request to load the typed server;
     * returning false keeps the default editor handling.
     */
    private fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER ||
            actionId == EditorInfo.IME_ACTION_DONE ||
            actionId == EditorInfo.IME_ACTION_GO
        ) {
            updateServerUrl(v)
        }
        return false
    }

    fun updateServerUrl(view: View?) {
        StatusDialogs.updateServerUrl(this, view)

        // The field text is lowercased with the default locale before it becomes the base url,
        // then the page is rebuilt from scratch.
        baseUrl = serverUrlField?.text.toString().lowercase(Locale.getDefault())

        loadLoginPage()
    }

    private fun onRetryClicked(dialog: DialogInterface?, which: Int) {
        loadLoginPage()
    }

    /**
     * Cancel finishes without setting a result here.
     */
    private fun onCancelClicked(dialog: DialogInterface?, which: Int) {
        finish()
    }

    private fun showErrorDialog(description: String) {
        try {
            // A dialog already on screen wins, so repeated errors from the page do not stack
            // dialogs.
            if (errorDialog != null && errorDialog!!.isShowing) return

            errorDialog = AlertDialog.Builder(this)
                .setMessage(getString(R.string.error_message, description))
                .setPositiveButton(
                    R.string.retry
                ) { dialog, which -> this.onRetryClicked(dialog, which) }
                .setNegativeButton(
                    android.R.string.cancel
                ) { dialog, which -> this.onCancelClicked(dialog, which) }
                .create()
            if (errorDialog != null) {
                errorDialog!!.show()
            }
        } catch (e: Exception) {
            // Any failure while building or showing the dialog is only printed.
            e.printStackTrace()
        }
    }

    /**
     * Prepares the web view, then hands url building to loadLoginPageAsync; its callbacks run on
     * the background thread, so each switches to the UI thread before touching views.
     */
    private fun loadLoginPage() {
        try {
            progressView?.visibility = View.VISIBLE

            // JavaScript is enabled only if the options set java_script_enable; the default is
            // off.
            webView?.settings?.setJavaScriptEnabled(
                intent.getBundleExtra("key_options_extra")!!.getBoolean(
                    "java_script_enable",
                    false
                )
            )

            // The cache is cleared and the view hidden while the new url is prepared.
            webView?.clearCache(true)
            webView?.visibility = View.INVISIBLE


            loadLoginPageAsync(object : AuthCallback {
                override fun onSuccess(loginPageUrl: String?, origin: String?, content: String?) {
                    runOnUiThread {
                        // Nulls come only from the probe when no candidate served the OAuth page;
                        // the direct path passes empty content instead.
                        if (loginPageUrl == null || origin == null || content == null) {
                            showStatusDialog(R.string.login_failed)
                        } else {
                            // The client receives the plain login.html address from
                            // buildLoginUrlPair as its origin and reports back through
                            // LoginWebCallback.
                            webView?.setWebViewClient(
                                AccessTokenWebViewClient(origin, LoginWebCallback(this@WialonAuthenticatorActivity))
                            )

                            webView?.loadUrl(loginPageUrl)
                            // Shows the base url, which the probe may have rewritten to include a
                            // scheme.
                            serverUrlField?.setText(baseUrl)
                            webView?.requestFocus()
                        }
                    }
                }

                override fun onError(description: String) {
                    runOnUiThread {
                        // Reached when fetching a candidate threw, such as an SSL failure rethrown
                        // by fetchUrl.
                        showStatusDialog(R.string.authorization_error)
                    }
                }
            })
        } catch (e: Exception) {
            // Any failure while preparing the load, such as a missing options bundle, cancels the
            // login.
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    /**
     * Downloads a page body as one string with line breaks dropped. Exceptions whose text mentions
     * SSL propagate so the probe stops and reports them; other failures return null, which moves
     * the probe on to the next candidate.
     */
    private fun fetchUrl(url: String?): String? {
        try {
            val urlC = URL(url)
            val urlConnection = urlC.openConnection()
            val inputStream = BufferedReader(
                InputStreamReader(
                    urlConnection.getInputStream()
                )
            )
            val output = StringBuilder()
            var line: String?

            inputStream.use {
                while ((inputStream.readLine().also { line = it }) != null) {
                    output.append(line)
                }
            }

            return output.toString()
        } catch (e: Exception) {
            if (e.toString().contains("SSL")) {
                throw e
            } else {
                e.printStackTrace()
            }
            return null
        }
    }

    private interface AuthCallback {
        fun onSuccess(loginPageUrl: String?, origin: String?, content: String?)

        fun onError(description: String)
    }

    /**
     * Builds the login url off the UI thread and calls callback from that same thread.
     */
    private fun loadLoginPageAsync(callback: AuthCallback) {
        val checkTaskThread = Thread {
            // Some locales use other language codes on the login page
            val locale = Locale.getDefault()
            // Some codes are renamed, e.g. iw becomes he; for Portuguese the country replaces the
            // language, so pt_BR gives br.
            var language = locale.language

            when (language) {
                "iw" -> language = "he"
                "et" -> language = "ee"
                "pt" -> language = locale.country.lowercase(Locale.ROOT)
                "sr" -> language = "rs"
            }

            // A String.format template filled in order with host, client id, access type, redirect
            // uri, activation time and duration. Percent signs in the css url are doubled so
            // format keeps them literal, e.g. %20 comes out as %20.
            val authUrl = "%s/login.html?client_id=%s&access_type=%d&redirect_uri=%s&" +
                    (if (cssUrl.length > 0) "css_url=${cssUrl.replace("%", "%%")}&" else "") +
                    (if (!forgotPasswordDisabled) "forgot_password=1&" else "") +
                    "activation_time=%d&lang=" + language + "&duration=%d&flags=1"


            val extras = intent.getBundleExtra("key_options_extra")
            val optionsExtra = extras ?: Bundle()

            // Default client id is the manufacturer with its first letter capitalized, a space and
            // the model, e.g. acme and X1 give Acme X1.
            val clientId = optionsExtra.getString(
                "key_client_id_extra", Build.MANUFACTURER[0].uppercaseChar() + Build.MANUFACTURER.substring(1) +
                        " " +
                        Build.MODEL
            )
            // Missing values default to -1 for access type and 0 for activation time and duration.
            val accessType = optionsExtra.getInt("key_access_type_extra", -1)
            val activationTime = optionsExtra.getInt("key_activation_time_extra", 0)
            val duration = optionsExtra.getInt("key_duration_extra", 0)

            // With server change off the base url is used as given, without probing.
            if (!isServerChangeAllowed()) {
                val urlPair = buildLoginUrlPair(
                    authUrl,
                    clientId,
                    accessType,
                    activationTime,
                    duration,
                    optionsExtra,
                    baseUrl
                )
                callback.onSuccess(urlPair.first, urlPair.second, "")
            } else {
                // Candidate servers, keyed by their base url; the first one serving the OAuth page wins
                val pairList: MutableList<Pair<String, Pair<String?, String?>>> = ArrayList()

                // A trailing slash is removed so login.html is not appended after a double slash.
                if (baseUrl!!.endsWith("/")) {
                    baseUrl = baseUrl!!.substring(0, baseUrl!!.length - 1)
                }

                if (baseUrl!!.startsWith("http://") || baseUrl!!.startsWith("https://")) {
                    val builder =
                        buildLoginUrlPair(authUrl, clientId, accessType, activationTime, duration, optionsExtra, baseUrl)
                    pairList.add(Pair(baseUrl!!, builder))
                } else {
                    if (baseUrl!!.startsWith("www.")) {
                        baseUrl = WWW_PREFIX.replace(baseUrl!!, "")
                    }

                    var builder = buildLoginUrlPair(
                        authUrl,
                        clientId,
                        accessType,
                        activationTime,
                        duration,
                        optionsExtra,
                        "http://$baseUrl"
                    )
                    pairList.add(Pair("http://$baseUrl", builder))
                    builder = buildLoginUrlPair(
                        authUrl,
                        clientId,
                        accessType,
                        activationTime,
                        duration,
                        optionsExtra,
                        "https://$baseUrl"
                    )
                    pairList.add(Pair("https://$baseUrl", builder))
                }

                // Candidates are fetched in order; a thrown exception aborts the whole probe
                // through onError.
                for (pair in pairList) {
                    var content: String?
                    try {
                        content = fetchUrl(pair.second.first)
                    } catch (e: Exception) {
                        callback.onError(e.toString())
                        return@Thread
                    }

                    // The first body containing oauth wins, and its scheme-prefixed address
                    // becomes the base url.
                    if (content != null && content.contains("oauth")) {
                        baseUrl = pair.first
                        callback.onSuccess(pair.second.first, pair.second.second, content)
                        return@Thread
                    }
                }
                callback.onSuccess(null, null, null)
            }
        }

        checkTaskThread.start()
    }

    fun initViews() {
        // Without an options bundle baseUrl stays null and no page loads.
        baseUrl = (intent.getBundleExtra(
            "key_options_extra"
        ))?.getString("key_base_url_extra", "https://hosting.example")

        cssUrl = (intent.getBundleExtra("key_options_extra"))?.getString("key_login_url_css", "") ?: ""

        forgotPasswordDisabled = (intent.getBundleExtra("key_options_extra"))?.getBoolean("key_is_disabled_forgot_password", false) ?: false

        progressView = findViewById(R.id.progress)
        webView = findViewById<WebView>(android.R.id.copyUrl) as WebView
        serverUrlField = findViewById<EditText>(R.id.server_url) as EditText
        if (serverUrlField != null) {
            serverUrlField!!.setOnEditorActionListener({ v: TextView?, actionId: Int, event: KeyEvent? ->
                this.onEditorAction(
                    v,
                    actionId,
                    event
                )
            })
        }

        if (isServerChangeAllowed()) {
            // The change server control appears only when the options allow it.
            findViewById<View>(R.id.change_server)!!.visibility = View.VISIBLE
        }

        // Loads immediately when a base url is known; otherwise the user must enter one in the
        // field.
        if (baseUrl != null && baseUrl?.isNotEmpty() == true) {
            serverUrlField?.setText(baseUrl)
            loadLoginPage()
        }
    }

    fun isServerChangeAllowed(): Boolean {
        // Reads the options bundle on every call and requires it to be present.
        return intent.getBundleExtra("key_options_extra")!!.getBoolean("change_server_available", false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()

        // A window feature must be requested before content is set, hence before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login)

        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Returning to the foreground cancels a pending timeout.
        loadJob?.cancel()
    }

    override fun onStop() {
        super.onStop()
        // Give up on the login if the activity stays in the background for five minutes
        loadJob = scope.launch {
            // 5 * 60 * 1000 = 300000 ms.
            delay((5 * 60 * 1000).toLong())

            // An account already added keeps its RESULT_OK.
            if (!authenticated) {
                setResult(RESULT_CANCELED)
                finish()
            }
        }
    }

    companion object {
        private val WWW_PREFIX: Regex = "^(www\\.)".toRegex()

        /**
         * Returns the full authorization url and the plain login.html address. IDN.toASCII turns
         * non-ASCII domain names into their ASCII form, and login.html on that host serves both as
         * the encoded redirect_uri and as the returned origin.
         */
        private fun buildLoginUrlPair(
            authUrl: String,
            clientId: String,
            accessType: Int,
            activationTime: Int,
            duration: Int,
            optionsExtra: Bundle,
            baseUrl: String?
        ): Pair<String?, String?> {
            var url: String? = null
            val host = IDN.toASCII(baseUrl)
            val loginUrl = String.format(
                Locale.US,
                "%s/login.html",
                host
            )

            try {
                url = String.format(
                    Locale.US,
                    authUrl,
                    host,
                    URLEncoder.encode(clientId, "utf-8"),
                    accessType,
                    URLEncoder.encode(loginUrl, "utf-8"),
                    activationTime,
                    duration
                )
            } catch (e: UnsupportedEncodingException) {
                // On this failure url stays null.
                e.printStackTrace()
            }

            val user = optionsExtra.getString("key_exists_user")

            // An existing account name is added as the user parameter, cut at a backslash so the
            // server part stored by addAccount is dropped.
            if (user != null) {
                val onlyUserName =
                    if (user.contains("\\")) user.split("\\")[0] else user

                url += "&user=" + URLEncoder.encode(onlyUserName, "utf-8")
            }

            return Pair<String?, String?>(url, loginUrl)
        }
    }
}
