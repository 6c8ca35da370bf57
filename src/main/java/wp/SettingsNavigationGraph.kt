/*
 * Builds the settings section's navigation host. It gets six view models from the hosting
 * activity's Dagger component, then maps each string route to a screen or a nested navigation
 * graph. The settings view model is shared by several destinations: it holds the pending route,
 * the user name, analytics logging and settings events. Every destination tells the caller whether
 * the bottom bar should show, and only the root settings route passes true. Nested graphs get
 * their own controller and leave by popping the outer controller's back stack.
 */
package wp

import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.mapsettings.MapSettingsScreen
import app.mapsettings.MapSettingsViewModel
import app.navigationmenu.NavigationBarSettingsScreen
import app.navigationmenu.NavigationMenuViewModel
import app.settings.passwordchange.PasswordChangeScreen
import app.settings.passwordchange.PasswordChangeViewModel
import account.AccountListScreen
import account.AccountListViewModel
import com.jalberix.wialon.presentation.MainActivity
import bralavia.InfoSectionsScreen
import bralavia.InfoSectionsViewModel
import logout.LogoutScreen
import settings.SettingsScreen
import settings.SettingsEvent
import settings.SettingsViewModel
import settings.faq.FaqNavigationGraph
import unitcard.navigation.UnitCardConfigurationNavigationGraph
import usermessage.navigation.UserMessageNavigationGraph

/**
 * The suppression covers the `as T` casts in the factories below. Each factory returns a fixed
 * view model type whatever class is requested.
 */
@Suppress("UNCHECKED_CAST")
@Composable
fun SettingsNavigationGraph(
    navController: NavHostController,
    onHideSettingsBadge: () -> Unit,
    onToggleBottomNavigationBarVisibility: (Boolean) -> Unit,
    onLogoutSuccess: () -> Unit,
    onNoAccounts: () -> Unit,
    onShowError: (Int) -> Unit,
    onHideError: () -> Unit,
) {
    // The cast throws unless this composable is hosted by MainActivity, so the graph cannot be
    // reused in another activity as written.
    val activity = LocalActivity.current as MainActivity
    val activityComponent = activity.appComponent

    // View models are created by the activity's Dagger component
    val settingsViewModel: SettingsViewModel = viewModel(
        modelClass = SettingsViewModel::class.java,
        factory = object : ViewModelProvider.Factory {
            // The factory ignores modelClass and asks the component for an instance. viewModel
            // only calls the factory when the owner's store has no instance for this class yet, so
            // later compositions reuse the same view model.
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                activityComponent.settingsViewModel() as T
        }
    )
    val mapSettingsViewModel: MapSettingsViewModel = viewModel(
        modelClass = MapSettingsViewModel::class.java,
        factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                activityComponent.mapSettingsViewModel() as T
        }
    )
    val navigationMenuViewModel: NavigationMenuViewModel = viewModel(
        modelClass = NavigationMenuViewModel::class.java,
        factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                activityComponent.navigationMenuViewModel() as T
        }
    )
    val infoSectionsViewModel: InfoSectionsViewModel = viewModel(
        modelClass = InfoSectionsViewModel::class.java,
        factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                activityComponent.infoSectionsViewModel() as T
        }
    )
    val passwordChangeViewModel: PasswordChangeViewModel = viewModel(
        modelClass = PasswordChangeViewModel::class.java,
        factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                activityComponent.passwordChangeViewModel() as T
        }
    )
    val accountListViewModel: AccountListViewModel = viewModel(
        modelClass = AccountListViewModel::class.java,
        factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                activityComponent.accountListViewModel() as T
        }
    )

    // Opens a pending route once, then clears it
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs once each time this graph enters composition. The token is
        // only read at that moment, and later changes are not observed until the next entry.
        val route = settingsViewModel.pushToken
        if (route != null) {
            navController.navigate(route)
            // Clearing the token after navigating stops a second entry into the graph from
            // repeating the jump while the view model survives. For example, the logout screen
            // stores "screen_logout". On the next entry the graph opens logout once, and then
            // opens normally afterwards.
            settingsViewModel.pushToken = null
        }
    }

    // Routes are plain strings, so navigate calls made inside the child screens must use exactly
    // these values.
    NavHost(navController = navController, startDestination = "screen_settings") {
        composable(route = "screen_settings") {
            // This call sits in the composable body rather than an effect, so it runs on every
            // recomposition of the destination, not just on entry.
            onToggleBottomNavigationBarVisibility(true)
            // collectAsState recomposes this destination on each new state emitted by the settings
            // view model.
            val settingsUiState by settingsViewModel.uiStateFlow.collectAsState()
            SettingsScreen(
                navController = navController,
                settingsUiState = settingsUiState,
                uiEvent = settingsViewModel::onUiEvent,
                onHideSettingsBadge = onHideSettingsBadge,
            )
        }

        composable(route = "graph_map_settings") {
            onToggleBottomNavigationBarVisibility(false)

            MapSettingsScreen(
                navigateBack = { navController.popBackStack() },
                viewModel = mapSettingsViewModel,
            )
        }

        composable(route = "screen_navigation_bar_settings") {
            onToggleBottomNavigationBarVisibility(false)

            val uiState by navigationMenuViewModel.stateFlow.collectAsState()

            NavigationBarSettingsScreen(
                navController = navController,
                uiState = uiState,
                handleUiEvent = navigationMenuViewModel::handleUiEvent,
            )
        }

        composable(route = "graph_unit_card_configuration") {
            onToggleBottomNavigationBarVisibility(false)

            // Logging sits in an effect keyed on Unit so it fires once per entry into this
            // destination rather than on every recomposition.
            LaunchedEffect(key1 = Unit, block = {
                settingsViewModel.logCardSettingsEvent()
            })

            // The nested graph gets its own remembered controller, so its internal back stack is
            // separate. Leaving it pops this outer destination.
            val internalNavController = rememberNavController()
            UnitCardConfigurationNavigationGraph(
                navController = internalNavController,
                onNavigateBack = { navController.popBackStack() })
        }

        composable(route = "screen_unit_info_tab_settings") {
            onToggleBottomNavigationBarVisibility(false)

            InfoSectionsScreen(
                navigateBack = { navController.popBackStack() },
                viewModel = infoSectionsViewModel,
            )
        }

        composable(route = "screen_password_change") {
            onToggleBottomNavigationBarVisibility(false)

            val state by passwordChangeViewModel.stateFlow.collectAsState()

            // The password screen gets both its own event handler and the shared settings handler,
            // so it can push events into the settings view model as well.
            PasswordChangeScreen(
                navController = navController,
                uiState = state,
                handleUiEvent = passwordChangeViewModel::handleUiEvent,
                handleSettingsUiEvent = settingsViewModel::onUiEvent
            )
        }

        composable(route = "graph_user_message") {
            onToggleBottomNavigationBarVisibility(false)

            val internalNavController = rememberNavController()
            UserMessageNavigationGraph(navController = internalNavController, onNavigateBack = {
                navController.popBackStack()
            })
        }

        composable(route = "graph_faq") {
            onToggleBottomNavigationBarVisibility(false)

            // The user name is read during composition, so getUserName runs again on each
            // recomposition of this destination.
            val userNameVal = settingsViewModel.getUserName()

            val internalNavController = rememberNavController()
            // Any result passed to onActivityResult becomes a ShowThanks(true) event on the shared
            // settings view model, without inspecting the intent.
            FaqNavigationGraph(
                userName = userNameVal,
                navController = internalNavController,
                onNavigateBack = {
                    navController.popBackStack()
                },
                onActivityResult = { intent ->
                    settingsViewModel.onUiEvent(SettingsEvent.ShowThanks(true))
                }
            )
        }

        composable(route = "screen_logout") {
            onToggleBottomNavigationBarVisibility(false)

            // This call also runs during composition, so it repeats on each recomposition of the
            // logout destination, each time with SHOW_LOGOUT and false.
            accountListViewModel.setLoginActiveAccount(AccountListScreen.SHOW_LOGOUT, false)

            val uiState by accountListViewModel.uiState.collectAsState()

            // onSaveSubDestination writes "screen_logout" into the shared pending route. The
            // effect near the top of this graph then reopens logout on the next entry and clears
            // the route.
            LogoutScreen(
                navController = navController,
                uiState = uiState,
                handleUiEvent = accountListViewModel::onUiEvent,
                onSaveSubDestination = { settingsViewModel.pushToken = "screen_logout" },
                onLogoutSuccess = onLogoutSuccess,
                onNoAccounts = onNoAccounts,
                onShowError = onShowError,
                onHideError = onHideError,
            )
        }
    }
}
