/*
 * Decides which screen opens at launch by chaining callback-based interactors, each step choosing
 * the next from its success or failure branch. start() either tries a supplied hash login or runs
 * first-start and migration checks, session validation, and active-account token login. The flow
 * ends by navigating to the main screen, unit list, welcome screen or login. handleFailure maps
 * failure types back into the chain or to a screen, and wasMigrated is shared state carried into
 * the unit-list and welcome navigation.
 */
package app.startup

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.auth.interactor.GetAccountToken
import app.auth.interactor.GetActiveAccount
import app.auth.interactor.IsRememberedAccount
import app.auth.interactor.LoginWithHash
import app.auth.interactor.LoginWithToken
import app.auth.interactor.Logout
import app.auth.interactor.ValidateSession
import app.migration2.MigrationCompletedWorker
import app.navigation.Navigator
import app.prefs.ViewState
import app.usecase2.EnableAppSetting
import app.usecase2.GetAppSettingBoolean
import app.usecase2.GetAppSettingFlag
import app.usecase2.PostAnalyticsEvent
import app.usecase2.PostBatchAnalytics
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.AppAccount
import app.failure.Failure
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig

class StartupViewModel(
    private val application: Application,
    private val login: LoginWithToken,
    private val loginWithAuthHash: LoginWithHash,
    private val logout: Logout,
    private val loadAccountToken: GetAccountToken,
    private val loadAccounts: IsRememberedAccount,
    private val loadActiveAccount: GetActiveAccount,
    private val isFirstStart: GetAppSettingFlag,
    private val isFontScaleEventSent: GetAppSettingBoolean,
    private val setScaleFactorEventSent: EnableAppSetting,
    private val checkSession: ValidateSession,
    private val isMigrationNeeded: MigrationCompletedWorker,
    private val doPostInitialization: PostBatchAnalytics,
    private val appNavigator: Navigator,
    private val postAnalyticsPostEvent: PostAnalyticsEvent
) : AndroidViewModel(application) {

    /**
     * Reset on every start() and set true only in the first-start branch of checkFirstStart, so
     * later navigation within the same run receives it.
     */
    private var wasMigrated = false

    private fun loginWithAuthHash(authHash: String) {
        // A failed hash login is not shown to the user; it falls back to the normal startup
        // checks. On success, batch analytics run before the main screen opens.
        loginWithAuthHash.setHash(authHash).execute {
            it.fold(
                { checkFirstStart() },
                {
                    doPostInitialization.execute { result ->
                        result.fold(::handleFailure, { navigateToMain() })
                    }
                }
            )
        }
    }

    // Reports the system font scale unless it has already been reported.
    private fun checkFontScaleEvent(fontScale: Float?) {
        isFontScaleEventSent.execute { result ->
            result.fold({ }, { isSent ->
                if (!isSent && fontScale != null) {
                    postAnalyticsPostEvent.withEvent(
                        AnalyticsEvent(
                            "font_scale_factor",
                            "scale_factor",
                            fontScale.toString()
                        )
                    ).execute { result ->
                        result.fold({ }, {
                            // The sent flag is written only after a successful post, so a failed
                            // send leaves it unset and a later start reports again.
                            setScaleFactorEventSent.execute { }
                        })
                    }
                }
            })
        }
    }

    private fun reloadActiveAccount() {
        // Reached on SessionFailure: logs out without clearing all data, then logs the same
        // account in again with its stored token. A failed logout ends the flow here.
        loadActiveAccount.execute { it.fold({ loadAccounts() }, { account ->
            if (account == null) loadAccounts()
            else logout.setClearAll(false).execute { it.fold({ }, { loadToken(account) }) }
        }) }
    }

    private fun checkSession() {
        // An invalid session logs out without clearing all data and restarts from the active
        // account; a valid one goes straight to the main screen.
        checkSession.execute { it.fold({
            logout.setClearAll(false).execute { it.fold(::handleFailure, { loadActiveAccount() }) }
        }, { navigateToMain() }) }
    }

    private fun navigateToLogin() = appNavigator.openActiveLogin()

    private fun handleFailure(failure: Failure) {
        // Auth and access failures need new credentials, session failures retry with the stored
        // account, and any other failure falls back to the unit list.
        when (failure) {
            is Failure.AuthFailure -> navigateToLogin()
            is Failure.AccessFailure -> navigateToLogin()
            is Failure.SessionFailure -> reloadActiveAccount()
            else -> navigateToStart(wasMigrated)
        }
    }

    private fun loadAccounts() {
        // An empty account list opens the welcome screen; otherwise the unit list opens.
        loadAccounts.execute { it.fold(::handleFailure, { if (it.isEmpty()) navigateToAccounts(wasMigrated) else navigateToStart(wasMigrated) }) }
    }

    private fun navigateToMain() {
        // Exceptions thrown by navigation are caught and printed, so startup does not crash here.
        try {
            appNavigator.openRootController()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun loadActiveAccount() {
        // Both a lookup failure and a null account fall back to the remembered-accounts check.
        loadActiveAccount.execute { it.fold({ loadAccounts() }, { account -> account?.let(::loadToken) ?: loadAccounts() }) }
    }

    private fun loginWithToken(authHash: String) {
        login.setToken(authHash).execute { it.fold(::handleFailure, {
            // Force flush is requested only when route mode is on and the remote config flag is
            // true.
            doPostInitialization.withForceFlush(ViewState.isRouteMode && Firebase.remoteConfig.getBoolean("enable_new_notification_flow"))
                .execute { it.fold(::handleFailure, { navigateToMain() }) }
        }) }
    }

    private fun loadToken(account: AppAccount) {
        // If no token can be read for the account, the user must log in again.
        loadAccountToken.setAccountName(account.name).execute { it.fold({
            navigateToLogin()
        }, ::loginWithToken) }
    }

    private fun navigateToStart(wasMigration: Boolean) {
        try {
            appNavigator.openUnitList(wasMigration)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun navigateToAccounts(wasMigration: Boolean) {
        appNavigator.openWelcome(wasMigration)
    }

    private fun checkFirstStart() {
        isFirstStart.execute { it.fold({
            checkSession()
        }, { isFirstStart ->
            isMigrationNeeded.execute { it.fold({ checkSession() }, { isMigration ->
                when {
                    isMigration -> {
                        logout.setClearAll(false).execute { it.fold({ checkSession() }, { loadActiveAccount() }) }
                    }
                    isFirstStart -> {
                        wasMigrated = true
                        loadAccounts()
                    }
                    else -> {
                        checkSession()
                    }
                }
            }) }
        }) }
    }

    fun start(authHash: String) {
        wasMigrated = false

        // The early return also skips the font-scale report for hash logins.
        if (authHash.isNotEmpty()) {
            loginWithAuthHash(authHash)
            return
        }
        checkFirstStart()

        // Safe calls make fontScale null when resources or configuration are missing, and a null
        // value skips the report.
        val fontScale = application.resources?.configuration?.fontScale
        checkFontScaleEvent(fontScale)
    }

}
