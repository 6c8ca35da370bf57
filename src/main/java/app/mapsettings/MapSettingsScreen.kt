/*
 * Builds the map settings UI as a small Compose navigation graph: a main settings list and a layer
 * picker, both driven by one shared BaseMapSettingsViewModel. The main screen collects the view
 * model's settings and unit-count flows, shows a map layer button and a column of switches, and
 * each switch writes back through the view model together with the notifyChange flag. Tapping the
 * layer button navigates to a "layers/{id}" route, whose screen pops back to the list. A lifecycle
 * helper calls refreshSettings on the view model each time the host stops.
 */
package app.mapsettings

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.jalberix.wialon_local_1504.R
import theme.AppTheme
import app.compose.component.SettingsSwitchItem
import app.search.AppBar
import app.ui.button.AppSelectionButton
import app.map.TileUrlProvider as LayerUtils

/**
 * Renders the settings list from the view model's state and reports layer taps upward through
 * onMapLayerClick instead of navigating itself.
 */
@Composable
fun AllMapSettingsScreen(
    navigateBack: () -> Unit,
    viewModel: BaseMapSettingsViewModel,
    onMapLayerClick: (Int) -> Unit,
    notifyChange: Boolean = false
) {
    // Called in the composable body, so it runs on every recomposition of this screen, not only
    // the first one.
    viewModel.loadInitialData()
    // Settings can be null; while they are, only the layer button is drawn, because the switches
    // sit inside the settings?.let block.
    val settings by viewModel.settingsState.collectAsState()
    val isUnitCountOk by viewModel.unitCountOkState.collectAsState()

    // System back uses the same navigateBack callback as the app bar's navigation icon.
    BackHandler {
        navigateBack()
    }

    // Each ON_STOP of the current lifecycle owner, such as the app going to the background,
    // triggers refreshSettings.
    OnLifecycleEvent { _, event ->
        if (event == Lifecycle.Event.ON_STOP) {
            viewModel.refreshSettings()
        }
    }

    Scaffold(
        topBar = {
            AppBar(
                title = stringResource(R.string.map_settings),
                windowInsets = AppBarDefaults.topAppBarWindowInsets,
                onNavigationClick = {
                    navigateBack()
                }
            )
        },
        backgroundColor = AppTheme.colors.background
    ) { paddingValues ->
        val mapLayer = viewModel.resolveIconTitle(settings?.currentMapLayer)
        // mapLayer comes from resolveIconTitle applied to the possibly null current layer, and it
        // drives the button subtitle, the id passed on click and whether the traffic switch
        // appears.
        Column(
            modifier = Modifier
                .padding(paddingValues),
            verticalArrangement = Arrangement.Top
        ) {
            // The resolved layer id is handed to onMapLayerClick; in MapSettingsScreen it becomes
            // the route "layers/<id>".
            AppSelectionButton(
                title = stringResource(R.string.map_layer),
                subtitle = LayerUtils.getLayerName(mapLayer, LocalContext.current.resources),
                onClick = { onMapLayerClick(mapLayer) }
            )

            settings?.let { currentSettings ->
                if (viewModel.isMapSupported(mapLayer)) {
                    // The traffic switch is shown only when isMapSupported returns true for the
                    // resolved layer.
                    SettingsSwitchItem(
                        stringResource(R.string.map_traffic),
                        currentSettings.isUseGoogleTraffic,
                        { viewModel.setTrafficEnabled(it, notifyChange) }
                    )
                }

                SettingsSwitchItem(
                    stringResource(R.string.units_icons),
                    currentSettings.isUseIcon,
                    { viewModel.setUnitIconEnabled(it, notifyChange) }
                )
                SettingsSwitchItem(
                    stringResource(R.string.units_names),
                    currentSettings.isUseUnitName,
                    { viewModel.setUnitNameEnabled(it, notifyChange) }
                )
                SettingsSwitchItem(
                    stringResource(R.string.setting_driver_names),
                    currentSettings.isUseDriverName,
                    { viewModel.setDriverNamesEnabled(it, notifyChange) }
                )
                SettingsSwitchItem(
                    stringResource(R.string.group_units),
                    currentSettings.isClustering,
                    { viewModel.setClusteringEnabled(it, notifyChange) }
                )
                // Checked only if both flags are true, and disabled while the unit count is not
                // OK; for example, isUseTrace true with isUnitCountOk false draws a greyed-out,
                // unchecked switch.
                SettingsSwitchItem(
                    stringResource(R.string.unit_trace),
                    currentSettings.isUseTrace && isUnitCountOk,
                    { viewModel.setTraceEnabled(it, notifyChange) },
                    enabled = isUnitCountOk
                )
                SettingsSwitchItem(
                    stringResource(R.string.geofences),
                    currentSettings.isShowGeofences,
                    { viewModel.setGeofencesEnabled(it, notifyChange) }
                )
            }
        }
    }
}

/**
 * Hosts the settings list and the layer picker in a nested NavHost, so moving between them stays
 * inside this screen.
 */
@Composable
fun MapSettingsScreen(
    navigateBack: () -> Unit,
    viewModel: BaseMapSettingsViewModel,
    notifyChange: Boolean = false
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colors.background),
        contentAlignment = Alignment.Center,
    ) {
        // Remembered so the nested back stack survives recomposition.
        val navController = rememberNavController()

        // "main" is the start destination, so the settings list shows first.
        NavHost(navController = navController, startDestination = "main") {
            composable("main") {
                AllMapSettingsScreen(
                    navigateBack = { navigateBack() },
                    viewModel = viewModel,
                    onMapLayerClick = { layerId -> navController.navigate("layers/$layerId") },  // Handle navigation to a specific layer
                    notifyChange = notifyChange
                )
            }

            // The id arrives as a string argument. A missing argument gives null, and a
            // non-numeric one makes toInt throw. The value is then run through resolveIconTitle
            // again, the same way the main screen does it.
            composable("layers/{layerId}") { backStackEntry ->
                val layerId = backStackEntry.arguments?.getString("layerId")?.toInt()
                // The back callback pops only this nested stack, which returns to "main" and does
                // not leave the whole screen.
                MapLayersScreen(
                    viewModel.resolveIconTitle(layerId),
                    viewModel,
                    { navController.popBackStack() },
                    notifyChange
                )
            }
        }
    }
}

/**
 * Keeps onEvent registered with the current LifecycleOwner for as long as this call stays in
 * composition.
 */
@Composable
fun OnLifecycleEvent(onEvent: (owner: LifecycleOwner, event: Lifecycle.Event) -> Unit) {
    // rememberUpdatedState here since the callback could be changed between the recompositions
    val currentOnEvent by rememberUpdatedState(onEvent)
    // Reading the owner through rememberUpdatedState gives the DisposableEffect key below its
    // latest value.
    val lifecycleOwner by rememberUpdatedState(LocalLifecycleOwner.current)

    // If `lifecycleOwner` changes, DisposableEffect will run
    // the `onDispose` block from the previous call and then re-run the code in
    // its body to set up the new `observer`.
    DisposableEffect(lifecycleOwner) {
        val lifecycle = lifecycleOwner.lifecycle
        // Create an observer that triggers our remembered callback
        // for the new lifecycle event.
        val observer = LifecycleEventObserver { owner, event ->
            currentOnEvent(owner, event)
        }
        // Add the observer to the lifecycle.
        lifecycle.addObserver(observer)

        onDispose {
            // When the effect is disposed (for example, when the enclosing
            // Composition leaves, or `lifecycleOwner` changes),
            // remove the observer from the old lifecycle.
            lifecycle.removeObserver(observer)
        }
    }
}
