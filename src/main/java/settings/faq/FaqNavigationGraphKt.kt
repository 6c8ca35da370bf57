/*
 * Builds the navigation host for the FAQ area, with a list route and a details route. Both routes
 * share one FaqViewModel taken from the hosting activity's dependency component. The list route
 * pushes the user name into the view model before collecting its UI state. The details route only
 * reads that same state.
 */
package settings.faq

import androidx.activity.result.ActivityResult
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

import com.jalberix.wialon.presentation.MainActivity
import app.faq.FaqDetailsScreen
import app.faq.FaqScreen
import app.faq.FaqViewModel

@Composable
fun FaqNavigationGraph(
    userName: String?,
    navController: NavHostController,
    onNavigateBack: () -> Unit,
    onActivityResult: (ActivityResult) -> Unit,
) {
    // The cast throws if any other activity hosts this composable, so the graph works only inside
    // MainActivity.
    val context = LocalContext.current as MainActivity
    val appComponent = context.appComponent
    // The view model instance is supplied by the activity's dependency component
    val viewModel: FaqViewModel = viewModel(
        FaqViewModel::class.java,
        key = null,
        factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // The factory ignores modelClass and is only asked for FaqViewModel here. It runs
                // only when the ViewModel store holds no instance yet, so later recompositions
                // reuse the first one.
                return appComponent.faqViewModel() as T
            }
        }
    )

    NavHost(
        navController = navController,
        startDestination = "screen_faq",
    ) {
        composable(route = "screen_faq") {
            // This runs on every recomposition of this destination, not just once, so setUserName
            // can be called many times with the same value.
            viewModel.setUserName(userName)
            val uiState by viewModel.uiState.collectAsState()
            FaqScreen(
                navController = navController,
                uiState = uiState,
                handleUiEvent = viewModel::onUiEvent,
                onNavigateBack = onNavigateBack,
                onActivityResult = onActivityResult,
            )
        }

        composable(route = "screen_faq_details") {
            val uiState by viewModel.uiState.collectAsState()
            FaqDetailsScreen(
                navController = navController,
                uiState = uiState,
                handleUiEvent = viewModel::onUiEvent,
            )
        }
    }
}
