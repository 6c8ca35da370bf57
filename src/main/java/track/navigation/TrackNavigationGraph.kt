/*
 * Builds a two-destination Compose navigation graph for setting up a track, starting at the setup
 * destination. Both view models are obtained once at the graph level, so the setup and unit
 * selection destinations share the same instances. The setup destination shows the bottom bar and
 * renders the setup state. The unit selection destination hides the bar, seeds the list's
 * selection from the setup state, and writes the chosen unit back through a SetUnit event. Each
 * private wrapper collects state and passes handlers on to the imported screen composable of the
 * same name.
 */
package track.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import app.track2.IntervalSelectionProperties
import app.track2.TrackPlayerParameters
import com.jalberix.wialon.domain.entities.TrackCardConfigurationDomain
import com.jalberix.wialon.presentation.MainActivity
import app.zennobex.ItemListAction
import app.zennobex.UnitListViewModel
import app.viewmodel.track.TrackSetupScreen
import app.viewmodel.track.TrackSetupEvent
import app.viewmodel.track.TrackSetupViewModel
import app.viewmodel.track.UnitSelectionScreen

@Composable
fun TrackNavigationGraph(
    navController: NavHostController,
    onToggleBottomNavigationBarVisibility: (Boolean) -> Unit,
    openDateTimePicker: (IntervalSelectionProperties) -> Unit,
    openTrackPlayer: (TrackPlayerParameters, TrackCardConfigurationDomain) -> Unit
) {
    // The graph must be hosted in MainActivity, because any other context fails this cast.
    val context = LocalContext.current as MainActivity
    val appComponent = context.appComponent

    // With a null key the instance is stored under the default key for its class in the current
    // ViewModelStoreOwner. The factory therefore runs only when no instance exists, and later
    // recompositions get the stored one.
    val trackSetupViewModel = viewModel(
        TrackSetupViewModel::class.java,
        key = null,
        factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // The factory ignores modelClass, which holds only because this factory is
                // requested only for TrackSetupViewModel.
                return appComponent.trackSetupViewModel() as T
            }
        }
    )

    // The explicit key keeps this list view model apart from any other UnitListViewModel held by
    // the same store owner.
    val unitListViewModel = viewModel(
        UnitListViewModel::class.java,
        key = "tracks",
        factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return appComponent.unitListViewModel() as T
            }
        }
    )

    // The start route must match one of the routes registered in buildNavGraph.
    NavHost(navController, "screen_track_setup") {
        buildNavGraph(
            onToggleBottomNavigationBarVisibility,
            navController,
            trackSetupViewModel,
            openDateTimePicker,
            openTrackPlayer,
            unitListViewModel
        )
    }
}


private fun NavGraphBuilder.buildNavGraph(
    onToggleBottomNavigationBarVisibility: (Boolean) -> Unit,
    navController: NavHostController,
    trackSetupViewModel: TrackSetupViewModel,
    openDateTimePicker: (IntervalSelectionProperties) -> Unit,
    openTrackPlayer: (TrackPlayerParameters, TrackCardConfigurationDomain) -> Unit,
    unitListViewModel: UnitListViewModel
) {
    composable("screen_track_setup") {
        TrackSetupScreen(
            onToggleBottomNavigationBarVisibility = onToggleBottomNavigationBarVisibility,
            navController = navController,
            trackSetupViewModel = trackSetupViewModel,
            openDateTimePicker = openDateTimePicker,
            openTrackPlayer = openTrackPlayer
        )
    }

    composable("screen_unit_selection") {
        UnitSelectionScreen(
            onToggleBottomNavigationBarVisibility = onToggleBottomNavigationBarVisibility,
            trackSetupViewModel = trackSetupViewModel,
            unitListViewModel = unitListViewModel,
            navController = navController
        )
    }
}

@Composable
private fun TrackSetupScreen(
    onToggleBottomNavigationBarVisibility: (Boolean) -> Unit,
    navController: NavHostController,
    trackSetupViewModel: TrackSetupViewModel,
    openDateTimePicker: (IntervalSelectionProperties) -> Unit,
    openTrackPlayer: (TrackPlayerParameters, TrackCardConfigurationDomain) -> Unit,
) {
    // Keyed on Unit, this runs each time the destination enters composition, so returning from
    // unit selection shows the bar again.
    LaunchedEffect(Unit) {
        onToggleBottomNavigationBarVisibility(true)
    }

    // collectAsState recomposes this wrapper on every new state emission.
    val uiState = trackSetupViewModel.uiStateFlow.collectAsState().value

    TrackSetupScreen(
        navController = navController,
        uiState = uiState,
        trackBuildFlow = trackSetupViewModel.getEffectsFlow(),
        handleUiEvent = remember(trackSetupViewModel) { trackSetupViewModel::onUiEvent },
        openDateTimePicker = openDateTimePicker,
        openTrackPlayer = openTrackPlayer
    )
}

@Composable
private fun UnitSelectionScreen(
    onToggleBottomNavigationBarVisibility: (Boolean) -> Unit,
    trackSetupViewModel: TrackSetupViewModel,
    unitListViewModel: UnitListViewModel,
    navController: NavHostController
) {
    // The setup state is read once on entry, not observed. When no unit is set, the empty list
    // clears any selection left in the shared list view model from an earlier visit.
    LaunchedEffect(Unit) {
        onToggleBottomNavigationBarVisibility(false)
        // Preselect the unit currently chosen in the track setup
        unitListViewModel.onEvent(
            ItemListAction.SetSelectedItemsIds(
                trackSetupViewModel.uiStateFlow.value.unit?.let { unit -> listOf(unit.id) } ?: emptyList()
            )
        )
    }

    UnitSelectionScreen(
        navController = navController,
        uiState = unitListViewModel.uiStateFlow.collectAsState().value,
        handleUiEvent = remember(unitListViewModel) { unitListViewModel::onEvent },
        onUnitSelected = { unit -> trackSetupViewModel.onUiEvent(TrackSetupEvent.SetUnit(unit)) }
    )
}
