/*
 * Shows the account list as a Compose screen inside a fragment hosted by MainActivity. When the
 * view is created, it injects its dependencies from the activity's component, sends the chosen
 * screen mode to the view model, and then renders a themed layout driven by the view model's UI
 * state. User actions go back either as UI events to the view model or as callbacks that push
 * another controller, show an error, or dismiss a load error through the activity. It must be
 * attached to a MainActivity, because the lazy lookup throws otherwise.
 */
package app.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.windowInsetsBottomHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.jalberix.wialon.presentation.MainActivity
import app.base.BaseFragment
import javax.inject.Inject
import account.AccountListScreen
import account.AccountListViewModel
import presentation.login.singleLogin.SingleLoginController
import theme.AppTheme
import theme.WialonTheme
import app.di2.AppComponent

/**
 * loginActiveAccount defaults to LIST and is sent to the view model on every view creation.
 */
class AccountListController(private val loginActiveAccount: AccountListScreen = AccountListScreen.LIST) : BaseFragment() {

    @Inject
    lateinit var accountListViewModel: AccountListViewModel

    val component: AppComponent by lazy { mainActivity.appComponent }

    private val mainActivity: MainActivity by lazy {
        // Resolved once on first use, then cached; throws IllegalStateException if the fragment's
        // activity is absent or not a MainActivity.
        checkNotNull(activity as? MainActivity) { "Controller is not attached to activity" }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?) = mainActivity.run {
        // Must run before the next line reads accountListViewModel, or the lateinit access throws
        // UninitializedPropertyAccessException.
        component.inject(this@AccountListController)

        accountListViewModel.setLoginActiveAccount(loginActiveAccount, true)

        ComposeView(mainActivity).apply {
            // Ties disposal of the composition to the view tree's lifecycle owner being destroyed,
            // not to window detach.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent { buildLoginContent() }
        }
    }

    @Composable
    private fun buildLoginContent() {
        WialonTheme {
            buildAccountListLayout()
        }
    }

    @Composable
    private fun buildAccountListLayout() {
        // Reading value from collectAsState makes this layout recompose whenever the view model
        // emits a new state.
        val uiState = accountListViewModel.uiState.collectAsState().value
        Column(modifier = Modifier.fillMaxWidth().background(AppTheme.colors.background)) {
            // weight(1f) gives the login screen all the height the bottom spacer leaves free.
            Box(modifier = Modifier.weight(1f)) {
                CommonLoginScreen(
                    uiState,
                    accountListViewModel::onUiEvent,
                    { openAccountList() },
                    { openAddAccount() },
                    { showErrorMessage(it) },
                    { this@AccountListController.onBackClick() }
                )
            }
            // Keeps the content above the system navigation bar
            Spacer(
                modifier = Modifier.windowInsetsBottomHeight(WindowInsets.navigationBars)
            )
        }
    }

    private fun onBackClick() {
        mainActivity.dismissLoadError()
    }

    private fun openAccountList() {
        // Pushes a new instance in LIST mode, with false passed as addToBackStack.
        pushScreen(AccountListController(AccountListScreen.LIST), false)
    }

    private fun openAddAccount() {
        pushScreen(SingleLoginController(), false)
    }

    /**
     * messageRes is a string resource id, resolved to text through the activity before being
     * shown.
     */
    private fun showErrorMessage(messageRes: Int) {
        val message = mainActivity.getString(messageRes)
        mainActivity.showError(message)
        accountListViewModel.resetLocalExpired()
    }

    private fun pushScreen(fragment: BaseFragment, addToBackStack: Boolean) {
        mainActivity.pushController(fragment, addToBackStack)
    }
}
