/*
 * Drives an account-picker screen. UI actions arrive through onUiEvent and go to auth interactors,
 * whose callbacks write copies of AccountListUiState into one MutableStateFlow that is exposed
 * read-only as uiState. A login runs as a chain of callbacks: look up the stored token, log in
 * with it, make the account active, run post-initialization with a possible forced flush, then
 * read the first-start flag and navigate. Failures along the chain clear the pending account or
 * raise the prompt, accessDenied or localExpired flags. loginActiveAccount and autoLogin, set
 * through setLoginActiveAccount, decide what follows a list load, so they should be set before
 * Refresh or LoginUser arrive.
 */
package account

import app.alerts.FeedbackReporter
import android.accounts.Account
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.auth.interactor.GetAccountToken
import app.auth.interactor.GetActiveAccount
import app.auth.interactor.IsRememberedAccount
import app.auth.interactor.LoginWithHash
import app.auth.interactor.LoginWithToken
import app.auth.interactor.Logout
import app.auth.interactor.RemoveAccount
import app.auth.interactor.SetActiveAccount
import app.blocking.BlockNotice
import app.blocking.BlockNoticeUseCase
import com.google.firebase.Firebase
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.remoteConfig
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.AppAccount
import ui.AlertConfig
import ui.AppConfig
import app.failure.Failure
import app.usecase.Either
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.Job
import app.styleable.Logger2
import app.mapper.toAccount
import app.mapper.toAppAccount
import app.navigation.Navigator
import app.prefs.ViewState
import app.usecase2.CurrentUserUseCase
import app.usecase2.GetAppSettingFlag
import app.usecase2.PostAnalyticsEvent
import app.usecase2.PostBatchAnalytics

class AccountListViewModel(
    application: Application,
    private val loadUser: CurrentUserUseCase,
    private val loadAccounts: IsRememberedAccount,
    private val loadActiveAccount: GetActiveAccount,
    private val loadAccountToken: GetAccountToken,
    private val updateActiveAccount: SetActiveAccount,
    private val removeAccount: RemoveAccount,
    private val login: LoginWithToken,
    private val loginWithAuthHash: LoginWithHash,
    private var logout: Logout,
    private val doPostInitialization: PostBatchAnalytics,
    private val loadLocalExpirationInfo: BlockNoticeUseCase,
    private val postAnalyticsEvent: PostAnalyticsEvent,
    private val isFirstStart: GetAppSettingFlag,
    private val appNavigator: Navigator
) : AndroidViewModel(application) {

    /**
     * Вид экрана авторизованного пользователя.
     */
    private var loginActiveAccount: AccountListScreen = AccountListScreen.LIST

    /**
     * Reused as keepSelection for Refresh, Login and list reloads after deletion, and as
     * showCurrentUser when Dismiss or Cancel reopens the prompt.
     */
    private var autoLogin: Boolean = true // Авторизоваться с текущим пользователем?

    /**
     * Every writer replaces the value with a copy of the current one, so fields not named in copy
     * keep their earlier values; only clearState resets all of them.
     */
    private val mutableState = MutableStateFlow(AccountListUiState())
    val uiState: StateFlow<AccountListUiState> = mutableState.asStateFlow()

    /**
     * Holds the collector started by loadUser, so that a repeated Confirm cancels the earlier
     * collection before launching a new one.
     */
    private var userJob: Job? = null

    /**
     * Set auth screen to open
     * @param screen new screen value
     */
    fun setLoginActiveAccount(screen: AccountListScreen, autoLogin: Boolean) {
        // Only stores the values; nothing is reloaded here, so they take effect at the next event
        // that reads them.
        this.loginActiveAccount = screen
        this.autoLogin = autoLogin
    }

    fun resetLocalExpired() {
        // localExpired is set only by handleLocalExpiration and survives every copy, so it stays
        // true until this is called or the state is cleared.
        mutableState.value = mutableState.value.copy(localExpired = false)
    }

    fun onUiEvent(uiEvent: AccountAction) {
        when (uiEvent) {
            is AccountAction.Retry -> mutableState.value = mutableState.value.copy(openAuthWithName = null)
            AccountAction.Confirm -> loadUser()
            AccountAction.Back -> clearState()
            // With autoLogin true, an empty list sets noAccounts instead of replacing accounts
            // (see applyAccountsList).
            AccountAction.Refresh -> loadAccounts(autoLogin)

            is AccountAction.ClearAll -> clearPendingAccount()

            // Both reopen the prompt with an empty name, and whether the current user is shown
            // follows autoLogin.
            AccountAction.Dismiss,
            AccountAction.Cancel -> setLoginPrompt("", autoLogin)

            is AccountAction.LoginUser -> onLoginRequested(uiEvent.showCurrent)
            is AccountAction.Login -> loginWithAccount(uiEvent.account, autoLogin)
            is AccountAction.LoginWithAuthHash -> loadAccountByName(uiEvent.authHash)
            is AccountAction.DeleteAccount -> logoutAccount(uiEvent.account, uiEvent.logout)
            is AccountAction.Logout -> updateLoadingState(uiEvent.isSilent)
        }
    }

    fun clearState() {
        mutableState.value = AccountListUiState()
    }

    /**
     * Marks the account whose login is in progress; each branch of the login chain either clears
     * it or leaves it for a later step.
     */
    private fun setPendingAccount(account: Account) {
        mutableState.value = mutableState.value.copy(accountForLogin = account)
    }

    private fun clearPendingAccount() {
        mutableState.value = mutableState.value.copy(accountForLogin = null)
    }

    /**
     * Both outcomes end in handleLocalExpiration, so localExpired is raised even when the notice
     * cannot be loaded (it is then passed as null).
     */
    private fun checkLocalExpiration() {
        loadLocalExpirationInfo
            .execute { result ->
                result.fold(
                    { handleLocalExpiration(null) },
                    { handleLocalExpiration(it) }
                )
            }
    }

    private fun handleLocalExpiration(localExpirationInfo: BlockNotice?) {
        localExpirationInfo?.let {
            // A block alert is sent only when a notice exists, its alert date is non-empty and at
            // least one FirebaseApp is initialized.
            if (it.getAlertDate().isNotEmpty()) {
                val accounts = FirebaseApp.getApps(getApplication<Application>().applicationContext)
                if (accounts.isNotEmpty()) {
                    // Both scheme prefixes are removed, leaving the rest of the configured URL,
                    // including any port or path, as the server name.
                    val serverName = AppConfig.serverUrl
                        .replace("http://", "")
                        .replace("https://", "")
                    FeedbackReporter.sendBlockAlert(
                        serverName,
                        localExpirationInfo,
                        AlertConfig.appId,
                        AlertConfig.appVersion,
                        false
                    )
                }
            }
        }

        // This runs on every path, whether or not an alert was sent, and localExpired is raised
        // after it.
        clearPendingAccount()

        mutableState.value = mutableState.value.copy(localExpired = true)
    }

    private fun loadUser() {
        userJob?.cancel()
        userJob = viewModelScope.launch {
            // The collector stays active until the next confirm or until viewModelScope is cancelled. Failed results leave
            // currentUsername unchanged.
            loadUser
                .observeCurrentUser()
                .collectLatest { result ->
                    result.fold(
                        {},
                        { user ->
                            mutableState.value = mutableState.value.copy(currentUsername = user?.name)
                        }
                    )
                }
        }
    }

    /**
     * On success, logout runs first with clearAll false; only when that succeeds is the active
     * account logged in again with keepSelection true. A null active account, or a failed load,
     * clears the pending account; a failed logout changes nothing.
     */
    private fun loadActiveAccount() {
        loadActiveAccount
            .execute { result ->
                result.fold(
                    { clearPendingAccount() },
                    { activeAccount ->
                        logout.setClearAll(false).execute { result ->
                            result.fold(
                                {},
                                { activeAccount?.let { loginWithAccount(it.toAccount(), true) } ?: clearPendingAccount() }
                            )
                        }
                    }
                )
            }
    }

    private fun loadAccounts(keepSelection: Boolean) {
        // setRememberSession configures the interactor before execute; a failed load only clears
        // the pending account.
        loadAccounts.setRememberSession(keepSelection)
            .execute { result ->
                result.fold(
                    { clearPendingAccount() },
                    { accounts -> applyAccountsList(keepSelection, accounts) }
                )
            }
    }

    private fun applyAccountsList(
        keepSelection: Boolean,
        accounts: List<AppAccount>
    ) {
        // Example: with keepSelection true and no accounts, noAccounts becomes true and accounts
        // keeps its old value; with keepSelection false, accounts is replaced by an empty list.
        if (accounts.isEmpty() && keepSelection) {
            mutableState.value = mutableState.value.copy(noAccounts = true)
        } else {
            mutableState.value = mutableState.value.copy(accounts = accounts.map { it.toAccount() })

            // Follow-ups run only when keepSelection is true: ACTIVE_LOGIN logs the active account
            // in again, and NEW_LOGIN opens a blank prompt that shows the current user.
            if (keepSelection) {
                when (loginActiveAccount) {
                    AccountListScreen.ACTIVE_LOGIN -> loadActiveAccount()
                    AccountListScreen.NEW_LOGIN -> setLoginPrompt("", true)
                    AccountListScreen.LIST, AccountListScreen.SHOW_LOGOUT -> {} // Do nothing
                }
            }
        }
    }

    private fun updateLoadingState(state: Boolean) {
        // With isSilent true, logout runs with clearAll false and the state is untouched whatever
        // the result. With false, clearAll is true and logoutSuccess is set after both failure and
        // success.
        logout.setClearAll(!state).execute { result ->
            result.fold(
                { if (!state) mutableState.value = mutableState.value.copy(logoutSuccess = true) },
                { if (!state) mutableState.value = mutableState.value.copy(logoutSuccess = true) }
            )
        }
    }

    /**
     * A non-null openAuthWithName asks for the login prompt; Retry resets it to null.
     */
    private fun setLoginPrompt(prompt: String?, showCurrentUser: Boolean) {
        mutableState.value = mutableState.value.copy(
            openAuthWithName = prompt,
            showCurrentUser = showCurrentUser
        )
    }

    private fun loginWithAccount(
        account: Account,
        keepSelection: Boolean
    ) {
        // Set before the asynchronous token lookup; a failed lookup opens the prompt pre-filled
        // with the account name.
        setPendingAccount(account)

        loadAccountToken.setAccountName(account.toAppAccount().name)
            .execute { result ->
                result.fold(
                    { setLoginPrompt(account.name, keepSelection) },
                    { token -> loginWithAccountToken(token, account, keepSelection) }
                )
            }
    }

    private fun loginWithAccountToken(
        accountToken: String,
        account: Account,
        keepSelection: Boolean
    ) {
        setPendingAccount(account)

        // An empty stored token skips the network login and goes straight to the prompt.
        if (accountToken.isEmpty()) {
            setLoginPrompt(account.name, keepSelection)
        } else {
            login.setToken(accountToken, true) // Запрашиваем логин по токену
                .execute { result ->
                    result.fold(
                        { failure ->
                            when (failure) {
                                is Failure.InvalidToken -> {
                                    // showCurrentUser is forced to true here, whatever
                                    // keepSelection was.
                                    setLoginPrompt(account.name, true)
                                }
                                is Failure.AccessDenied -> {
                                    clearPendingAccount()
                                    // Unlike the other failures, this also raises accessDenied, so
                                    // the UI can tell a refusal apart from a plain error.
                                    mutableState.value = mutableState.value.copy(accessDenied = true)
                                }
                                else -> clearPendingAccount()
                            }

                            // Logged for every failure type, after the state is updated.
                            Logger2.log("Could not login by account token")
                        },
                        { loginWithAppAccount(account.toAppAccount()) }
                    )
                }
        }
    }

    private fun loginWithAppAccount(account: AppAccount) {
        // On success the pending account stays set until the post-initialization chain ends; on
        // failure it is cleared here.
        updateActiveAccount.setAccount(account)
            .execute { result ->
                result.fold(
                    { clearPendingAccount() },
                    { checkNotificationFlow() }
                )
            }
    }

    /**
     * Used only after a hash login; a failure is ignored and the screen stays as it is.
     */
    private fun handlePostInitializationResult(result: Either<Failure, Unit>) {
        result.fold(
            {},
            { appNavigator.openOptionalScreen() }
        )
    }

    private fun loadAccountByName(name: String) {
        // The event's authHash value is passed on as the hash. A failed login does nothing; on
        // success, post-initialization runs without the force-flush setting used by
        // checkNotificationFlow.
        loginWithAuthHash.setHash(name)
            .execute { result ->
                result.fold(
                    {},
                    { doPostInitialization.execute(::handlePostInitializationResult) }
                )
            }
    }

    private fun logoutAccount(
        account: Account,
        logoutActive: Boolean
    ) {
        // The account is removed in both branches. If the active account cannot be loaded, a
        // successful removal simply reloads the list with autoLogin.
        loadActiveAccount.execute { result ->
            result.fold(
                { removeAccount.setAccount(account.toAppAccount()).execute { result ->
                        result.fold(
                            {},
                            { loadAccounts(autoLogin) }
                        )
                } },
                { activeAccount ->
                    removeAccount.setAccount(account.toAppAccount()).execute { result ->
                        result.fold(
                            {},
                            {
                                // Removing the active account ends the session
                                if (account.name == activeAccount?.name && account.type == activeAccount?.type && logoutActive) {
                                    // Example: removing a non-active account, or the active one
                                    // with logoutActive false, reloads the list. Only a name and
                                    // type match together with logoutActive true ends in
                                    // logoutSuccess.
                                    mutableState.value = mutableState.value.copy(logoutSuccess = true)
                                } else {
                                    loadAccounts(autoLogin)
                                }
                            }
                        )
                    }
                }
            )
        }
    }

    fun onLoginRequested(showCurrent: Boolean) {
        if (showCurrent) {
            // Two independent asynchronous calls start here: a list load with keepSelection true,
            // and the same relogin sequence as loadActiveAccount. Nothing here orders their
            // callbacks.
            loadAccounts(true)
            loadActiveAccount.execute { result ->
                result.fold(
                    { clearPendingAccount() },
                    { activeAccount ->
                        logout.setClearAll(false).execute { result ->
                            result.fold(
                                {},
                                { activeAccount?.let { loginWithAccount(it.toAccount(), true) } ?: clearPendingAccount() }
                            )
                        }
                    }
                )
            }
        } else {
            // Loads the active account first, then the remembered accounts, so that the active one
            // can be filtered out of the list.
            loadActiveAccount.execute { result ->
                result.fold(
                    { clearPendingAccount() },
                    { updatedActiveAccount ->
                        loadAccounts.setRememberSession(true).execute { result ->
                            result.fold(
                                { clearPendingAccount() },
                                { updatedAccounts ->
                                    // List every account except the active one
                                    val accounts = updatedAccounts
                                        .map { it.toAccount() }
                                        .filterNot { it.name == updatedActiveAccount?.name && it.type == updatedActiveAccount?.type }
                                    if (accounts.isEmpty() && showCurrent) {
                                        mutableState.value = mutableState.value.copy(noAccounts = true)
                                    } else {
                                        // Example: three remembered accounts, one of them active,
                                        // leave two in accounts.
                                        mutableState.value = mutableState.value.copy(accounts = accounts)

                                        when (loginActiveAccount) {
                                            AccountListScreen.ACTIVE_LOGIN -> loadActiveAccount()
                                            // This path passes a null name, while
                                            // applyAccountsList passes an empty string.
                                            AccountListScreen.NEW_LOGIN -> setLoginPrompt(null, true)
                                            AccountListScreen.LIST, AccountListScreen.SHOW_LOGOUT -> {}
                                        }

                                        // Whatever screen is selected, an existing active account
                                        // is then logged in with keepSelection true; the elvis
                                        // branch makes both outcomes Unit.
                                        updatedActiveAccount?.let { loginWithAccount(it.toAccount(), true) } ?: Unit
                                    }
                                }
                            )
                        }
                    }
                )
            }
        }
    }

    private fun checkNotificationFlow() {
        val isRoute = ViewState.isRouteMode


        // A forced flush needs route mode and the remote-config flag; getBoolean yields false for
        // a key that has no value.
        val enableNewLogin = isRoute && Firebase.remoteConfig
            .getBoolean("enable_new_notification_flow")

        // The result goes to handleNotificationFlowResult, which either finishes the login or
        // handles the local block.
        doPostInitialization
            .withForceFlush(enableNewLogin)
            .execute(::handleNotificationFlowResult)
    }

    private fun handleNotificationFlowResult(result: Either<Failure, Unit>) {
        result.fold(
            ::handleNotificationFlowFailure,
            ::onNotificationFlowSucceeded
        )
    }

    private fun handleNotificationFlowFailure(failure: Failure) {
        // A local block starts the expiration check, which clears the pending account and raises
        // localExpired. It also posts an analytics event carrying the configured server URL, and
        // the event's result is ignored. Any other failure only clears the pending account.
        if (failure is Failure.LocalBlock) {
            checkLocalExpiration()
            postAnalyticsEvent.withEvent(
                AnalyticsEvent(
                    "Local_block",
                    "server_name",
                    AppConfig.serverUrl
                )
            ).execute { }
        } else {
            clearPendingAccount()
        }
    }

    private fun onNotificationFlowSucceeded(unit: Unit) {
        // Login is complete, so the pending marker is cleared before navigation is decided.
        clearPendingAccount()

        isFirstStart.execute(::handleFirstStartResult)
    }

    private fun handleFirstStartResult(result: Either<Failure, Boolean>) {
        // If the first-start flag cannot be read, the optional screen opens; otherwise the flag's
        // value goes to openRootController.
        result.fold(
            { appNavigator.openOptionalScreen() },
            ::navigateToAccountStart
        )
    }

    private fun navigateToAccountStart(isFirstStart: Boolean) {
        appNavigator.openRootController(isFirstStart)
    }
}
