/*
 * Sets up a Compose navigation host with two destinations for user messages: a list and a details
 * screen. It starts on the list. One UserMessageViewModel is created before the NavHost and shared
 * by both destinations, so each screen observes the same uiState. Events raised on the list
 * therefore shape what the details screen shows.
 */
package usermessage.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import app.userMessage.UserMessageDetailsScreen
import app.userMessage.UserMessageListScreen
import app.userMessage.UserMessageViewModel
import com.jalberix.wialon.presentation.MainActivity

@Composable
fun UserMessageNavigationGraph(navController: NavHostController, onNavigateBack: () -> Unit) {
    // The cast throws unless this composable is hosted in MainActivity, whose appComponent
    // supplies the view model.
    val context = LocalContext.current as MainActivity
    val appComponent = context.appComponent
    val userMessageViewModel = viewModel<UserMessageViewModel>(
        factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return appComponent.getUserMessageViewModel() as T
            }
        }
    )
    NavHost(
        navController = navController, startDestination = "screen_user_message_list"
    ) {
        composable(
            "screen_user_message_list"
        ) {
            // collectAsState recomposes the list on each new uiState value.
            val state by userMessageViewModel.uiState.collectAsState()
            UserMessageListScreen(
                navController = navController,
                uiState = state,
                handleUiEvent = userMessageViewModel::onEvent,
                onNavigateBack = onNavigateBack
            )
        }
        composable(
            "screen_user_message_details"
        ) {
            // This reads the same shared state the list screen fed through onEvent.
            val state by userMessageViewModel.uiState.collectAsState()
            UserMessageDetailsScreen(
                navController = navController,
                uiState = state
            )
        }
    }
}
