/*
 * Hosts the unit card configuration flow as a navigation graph of three screens. All three screens
 * read state from one view model and send their events to it. The view model is built by the
 * activity's app component, so this composable needs a MainActivity as its context.
 */
package unitcard.navigation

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
import app.unitcard.configuration.UnitCardFieldTypeSelectionScreen
import app.unitcard.configuration.UnitCardIndicatorAndSensorTypeSelectionScreen
import app.unitcard.configuration.UnitCardSectionListScreen
import com.jalberix.wialon.presentation.MainActivity
import unitcard.configuration.UnitCardConfigurationViewModel

@Composable
fun UnitCardConfigurationNavigationGraph(
    navController: NavHostController,
    onNavigateBack: () -> Unit
) {
    // The cast throws ClassCastException if this is hosted outside MainActivity.
    val appComponent = (LocalContext.current as MainActivity).appComponent
    // The custom factory builds the instance from the app component on the first request only.
    // Later calls reuse the stored instance, so every destination shares one state.
    val viewModel = viewModel(
        UnitCardConfigurationViewModel::class.java,
        factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // This unchecked cast works only because the factory is used for
                // UnitCardConfigurationViewModel alone.
                return appComponent.unitCardConfigurationViewModel() as T
            }
        },
    )
    NavHost(
        navController = navController,
        startDestination = "screen_configuration_section_list",
        builder = {
            composable("screen_configuration_section_list") {
                // collectAsState recomposes the screen each time uiStateFlow emits.
                val uiState by viewModel.uiStateFlow.collectAsState()
                // onNavigateBack lets the start destination leave the whole configuration flow.
                UnitCardSectionListScreen(
                    navController = navController,
                    uiState = uiState,
                    handleUiEvent = viewModel::onUiEvent,
                    onNavigateBack = onNavigateBack
                )
            }
            composable("screen_field_type_selection") {
                val uiState by viewModel.uiStateFlow.collectAsState()
                UnitCardFieldTypeSelectionScreen(
                    navController = navController,
                    uiState = uiState,
                    handleUiEvent = viewModel::onUiEvent
                )
            }
            composable("screen_indicator_and_sensor_type_selection") {
                val uiState by viewModel.uiStateFlow.collectAsState()
                // Back here pops only this destination instead of leaving the graph.
                UnitCardIndicatorAndSensorTypeSelectionScreen(
                    uiState = uiState,
                    handleUiEvent = viewModel::onUiEvent,
                    onNavigateBack = { navController.popBackStack() }
                )
            }
        }
    )
}
