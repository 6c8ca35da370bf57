/*
 * Drives the single-login screen: it owns one state flow of SingleLoginUiState, changes it in
 * response to UI events, and runs use cases whose callbacks continue the flow. A hash login runs
 * in sequence: login, then a batch analytics post, then navigation to the root controller. Each
 * step starts only from the previous step's success callback. Policy acceptance is queried on
 * initialize and stored on the PolicyAccepted event.
 */
package presentation.login.singleLogin

import androidx.lifecycle.ViewModel
import app.auth.interactor.LoginWithHash
import app.failure.Failure
import app.navigation.Navigator
import app.prefs.ViewState
import app.usecase.Either
import app.usecase2.ClearSession2
import app.usecase2.GetSessionTime
import app.usecase2.PostBatchAnalytics
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig

class SingleLoginViewModel(
    private val loginWithAuthHash: LoginWithHash,
    private val doPostInitialization: PostBatchAnalytics,
    private val setPolicyAccepted: ClearSession2,
    private val getIsPolicyAccepted: GetSessionTime,
    private val appNavigator: Navigator
) : ViewModel() {

    /**
     * Changed only through update, which applies each copy atomically to the latest value.
     */
    private val mutableUiState =
        MutableStateFlow(SingleLoginUiState())
    val uiState: StateFlow<SingleLoginUiState> = mutableUiState.asStateFlow()

    fun initialize() {
        if ("".isEmpty()) {
            mutableUiState.update { it.copy(isNeedToShowPrivacyDialog = false) }
        } else {
            // A failure leaves the state unchanged; a true result hides the privacy dialog and
            // false shows it.
            getIsPolicyAccepted.execute {
                it.fold(
                    ::ignorePolicyError,
                    ::updatePolicyAccepted
                )
            }
        }
    }

    fun handleUiEvent(uiEvent: SingleLoginUiEvent) {
        when (uiEvent) {
            SingleLoginUiEvent.Login -> goToMainScreen()
            is SingleLoginUiEvent.LoginWithAuthHash -> loginWithHash(uiEvent.authHash)
            SingleLoginUiEvent.HideLoginForm -> mutableUiState.update { it.copy(showLoginForm = false) }
            // hideLoading sets showLoginForm to true, so this event reveals the form.
            SingleLoginUiEvent.OpenAuthForm -> {
                hideLoading()
            }
            SingleLoginUiEvent.PolicyAccepted -> {
                // Stores acceptance asynchronously; the dialog is hidden and the form shown at
                // once, without waiting for this result.
                setPolicyAccepted.execute { onPolicySet(it) }
                mutableUiState.update { it.copy(isNeedToShowPrivacyDialog = false) }
                hideLoading()
            }
        }
    }


    private fun loginWithHash(authHash: String) {
        // setHash configures the use case before execute, so this call runs with the given hash.
        loginWithAuthHash.setHash(authHash).execute(::handleLoginResult)
    }

    private fun onPostInitialized(result: Unit) {
        // forceFlush is true only when route mode is on and the remote flag is true; for example,
        // route mode on with the flag off gives false.
        doPostInitialization
            .withForceFlush(
                forceFlush = ViewState.isRouteMode
                        && Firebase.remoteConfig.getBoolean("enable_new_notification_flow")
            )
            .execute(::handleNotificationFlowResult)
    }

    private fun goToMainScreen() {
        // The plain Login event navigates directly; no use case runs first.
        appNavigator.openLoginOrList(true)
    }

    /**
     * A login failure stops the chain here with no state change; success moves on to the analytics
     * post.
     */
    private fun handleLoginResult(result: Either<Failure, Unit>) {
        result.fold(
            ::ignoreNotificationFlowError,
            ::onPostInitialized
        )

    }

    private fun ignoreNotificationFlowError(it: Failure) {

    }

    /**
     * Only a successful analytics post opens the root controller; a failure keeps the user on this
     * screen.
     */
    private fun handleNotificationFlowResult(result: Either<Failure, Unit>) {
        result.fold(
            ::onNotificationFlowError,
            ::navigateToMain
        )
    }

    private fun onNotificationFlowError(it: Failure) {

    }

    private fun navigateToMain(it: Unit) {
        appNavigator.openRootController()
    }

    private fun onPolicySet(it: Either<Failure, Unit>) {

    }

    private fun ignorePolicyError(it: Failure) {

    }

    private fun updatePolicyAccepted(isAccepted: Boolean) {
        // Inverted: an accepted policy means no dialog.
        mutableUiState.update { it.copy(isNeedToShowPrivacyDialog = !isAccepted) }
    }


    private fun hideLoading() {
        mutableUiState.update { it.copy(showLoginForm = true) }
    }

}
