/*
 * Hosts the settings screen as a Compose navigation graph inside a fragment. onCreateView injects
 * dependencies and builds a ComposeView that wraps SettingsNavigationGraph in the app themes, and
 * onViewCreated then reports the screen view. The graph's callbacks come back into this fragment,
 * which forwards them to the parent MessagesView or to MainActivity. The shared NavHostController
 * lets handleBack walk the graph's back stack before leaving the press to the parent.
 */
package settings

import theme.AppTheme
import account.AccountListScreen
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import app.di2.AppComponent
import app.login.AccountListController
import app.main.MessagesView
import app.failure.Failure
import app.usecase.Either
import app.usecase2.ScreenViewTask
import com.jalberix.wialon.presentation.MainActivity
import app.base.BaseFragment
import presentation.login.singleLogin.SingleLoginController
import theme.WialonTheme
import wp.SettingsNavigationGraph
import javax.inject.Inject

class SettingsController : BaseFragment() {

    /**
     * Resolved on first use and cached by lazy, so later reads keep the first instance; throws
     * IllegalStateException if the host is not a MainActivity.
     */
    private val mainActivity: MainActivity by lazy {
        activity as? MainActivity ?: throw IllegalStateException("Controller is not attached to activity")
    }

    val settingsHolder: AppComponent by lazy { mainActivity.appComponent }

    /**
     * Assigned only while settingsNavHost composes, so handleBack needs the content to have been
     * composed first.
     */
    private lateinit var navController: NavHostController

    /**
     * This and notifyParentFlag do nothing when the parent is not a MessagesView, because of the
     * safe cast.
     */
    private fun popParent() {
        (parentController as? MessagesView)?.showSettingsTab()
    }

    private fun notifyParentFlag(flag: Boolean) {
        (parentController as? MessagesView)?.changeBottomViewVisibility(flag, 0L)
    }

    /**
     * Filled by settingsHolder.inject in onCreateView; reading it earlier throws because it is
     * lateinit.
     */
    @Inject
    lateinit var analyticsTrackScreen: ScreenViewTask

    private fun exitSettings() {
        mainActivity.dismissLoadError()
    }

    private fun goBackFromSettings() {
        popParent()
    }

    private fun onFlagChanged(flag: Boolean) {
        notifyParentFlag(flag)
    }

    private fun openListScreen() {
        openScreen(AccountListController(AccountListScreen.LIST))
    }

    private fun openFirstScreen() {
        openScreen(SingleLoginController())
    }

    /**
     * Resolves the string resource through the activity first, so messageRes must be a valid
     * string id.
     */
    private fun showMessage(messageRes: Int) {
        val message = mainActivity.getString(messageRes)
        mainActivity.showError(message)
    }

    private fun openScreen(screen: BaseFragment) {
        mainActivity.pushController(
            controller = screen,
            push = false
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        // Injection runs first so that analyticsTrackScreen is set before onViewCreated uses it.
        settingsHolder.inject(this)
        return ComposeView(mainActivity).apply {
            // Disposes the composition when the view tree's lifecycle owner is destroyed rather
            // than when the view is detached.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent { settingsScreenContent() }
        }
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        // ignoreResult discards the task's Either, so a tracking Failure is dropped without being
        // reported.
        analyticsTrackScreen.setScreenName("path_settings").execute(::ignoreResult)
    }

    @Composable
    private fun settingsScreenContent() {
        with(AppTheme) { Box(Modifier.fillMaxSize().background(colors.background)) {
            WialonTheme { settingsNavHost() }
        } }
    }

    @Composable
    private fun settingsNavHost() {
        // rememberNavController returns the same controller across recompositions, so reassigning
        // the field keeps handleBack on the instance the graph uses.
        navController = rememberNavController()
        SettingsNavigationGraph(
            navController = navController,
            onHideSettingsBadge = ::goBackFromSettings,
            onToggleBottomNavigationBarVisibility = ::onFlagChanged,
            onLogoutSuccess = ::openListScreen,
            onNoAccounts = ::openFirstScreen,
            onShowError = ::showMessage,
            onHideError = ::exitSettings
        )
    }

    override fun handleBack(): Boolean {
        // On the root route nothing is popped and the press is left to the parent. Otherwise
        // the press is consumed.
        if (navController.currentDestination?.route != "screen_settings") {
            navController.popBackStack()
            return true
        }
        return false
    }

    private fun ignoreResult(result: Either<Failure, Unit>) = Unit
}
