/*
 * Builds the navigation graph for editing one notification template, where the template's control
 * type, or its expression key for expression templates, picks which editor screen opens first, and
 * unsupported combinations emit nothing. Each editor can open a unit, geofence or parameter
 * picker. The picker writes its result into the previous back stack entry's savedStateHandle under
 * a fixed key and pops itself. When an editor composes, it reads those keys and either initializes
 * its view model from the template, if no result is stored, or applies the returned selection.
 */
package notification.flow

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.jalberix.wialon.di.component.daggerViewModel
import com.jalberix.wialon.domain.entities.NotificationType
import com.jalberix.wialon.presentation.MainActivity
import alarm.notification.AlarmNotificationScreen
import alarm.notification.AlarmNotificationViewModel
import app.notification.geofence.GeoFenceControlParameters.GeoFence2 as GeoFenceModel
import app.notification.geofence.GeoFenceNotificationScreen
import app.notification.geofence.GeoFenceNotificationViewModel
import app.notification.ui.ParamInMessageNotificationScreen
import app.notification.ui.ParamInMessageNotificationViewModel
import app.notifications3.NotificationTemplate2 as NotificationTemplate
import app.zennobex.GroupListViewModel
import app.zennobex.UnitSearchViewModel
import app.zennobex.UnitSelectionScreen
import app.zennobex.ItemListAction as ItemListUiEvent
import geofence.selection.GeoFenceSelectionScreen
import geofence.selection.GeoFenceSelectionViewModel
import notification.type.Outcome
import garveTro.ParametersScreen
import garveTro.ParametersViewModel
import speed.SpeedNotificationScreen
import speed.SpeedNotificationViewModel
import app.notifications3.NotificationEventType
import app.model.ItemModel

/**
 * Route names for the four editor destinations and the three picker destinations; the editor route
 * chosen below becomes the NavHost start destination.
 */
private const val GEO_FENCE_NOTIFICATION = "geo_fence_notification"

private const val ALARM_NOTIFICATION = "alarm_notification"

private const val SPEED_NOTIFICATION = "speed_notification"

private const val PARAM_IN_MESSAGE_NOTIFICATION = "param_in_message_notification"

private const val UNIT_SELECTION_ROUTE = "unit_selection"

private const val GEO_FENCE_SELECTION_ROUTE = "geo_fence_selection"

private const val PARAM_IN_MESSAGE_SELECTION_ROUTE = "param_in_message_selection"

/**
 * Keys under which pickers store their result in the previous entry's savedStateHandle; the
 * readers at the bottom of this file use the same keys, so each pair must stay in step.
 */
private const val ARG_SELECTED_GEO_FENCES_KEY = "arg_selected_geo_fences"

private const val ARG_SELECTED_PARAM_IN_MESSAGE_KEY = "arg_selected_param_in_message"

private const val ARG_SELECTED_UNITS_KEY = "arg_selected_units"

/**
 * Composes the editor flow for notificationTemplate; isNewItem reaches only the editors'
 * initUiState, onNavigateBack and onNotificationProcessingStatus go only to editor screens, and
 * onHideKeyBoard goes only to the geofence and parameter pickers.
 */
@Composable
fun NotificationFlowNavigationGraph(
        isNewItem: Boolean,
        notificationTemplate: NotificationTemplate,
        onNavigateBack: () -> Unit,
        onHideKeyBoard: () -> Unit,
        onNotificationProcessingStatus: (Outcome) -> Unit
) {
    // The start screen depends on the notification type; unsupported types show nothing
    val startGraphRoute: String = when (notificationTemplate.controlType) {
        NotificationType.GEOFENCES -> GEO_FENCE_NOTIFICATION
        // SPEED_GIS and SPEED both open the same speed editor.
        NotificationType.SPEED_GIS -> SPEED_NOTIFICATION
        NotificationType.SPEED -> SPEED_NOTIFICATION
        NotificationType.SOS -> ALARM_NOTIFICATION
        NotificationType.PARAMETER_IN_MESSAGE -> PARAM_IN_MESSAGE_NOTIFICATION
        // Expression templates route by their expression key; for example UNIT_LEFT_GEOFENCE.key
        // opens the geofence editor and ROAD_LIMITS_EXCEEDED.key opens the speed editor.
        NotificationType.EXPRESSION -> {
            when (notificationTemplate.expression) {
                NotificationEventType.UNIT_ENTERED_GEOFENCE.key, NotificationEventType.UNIT_LEFT_GEOFENCE.key -> {
                    GEO_FENCE_NOTIFICATION
                }
                NotificationEventType.ROAD_LIMITS_EXCEEDED.key, NotificationEventType.SPEED_IS_OUT_OF_CUSTOM_RANGE.key -> {
                    SPEED_NOTIFICATION
                }
                NotificationEventType.ALARM_TRIGGERED.key -> {
                    ALARM_NOTIFICATION
                }
                NotificationEventType.PARAMETER_STATE_CHANGE.key -> {
                    PARAM_IN_MESSAGE_NOTIFICATION
                }
                else -> return
            }
        }
        else -> return
    }
    
    // The cast throws ClassCastException when the hosting context is not MainActivity; its
    // appComponent supplies every view model below.
    val context = LocalContext.current as MainActivity
    val appComponent = context.appComponent
    
    // The view models are obtained outside the NavHost, so every destination lambda captures the
    // same instance instead of one per back stack entry.
    val alarmNotificationViewModel: AlarmNotificationViewModel = daggerViewModel { appComponent.alarmNotificationViewModel() }
    val geoFenceNotificationViewModel: GeoFenceNotificationViewModel = daggerViewModel { appComponent.geoFenceNotificationViewModel() }
    val paramInMessageNotificationViewModel: ParamInMessageNotificationViewModel = daggerViewModel { appComponent.paramInMessageNotificationViewModel() }
    val speedNotificationViewModel: SpeedNotificationViewModel = daggerViewModel { appComponent.speedNotificationViewModel() }
    // The unit and group list view models are the only ones requested with the key
    // "notifications".
    val unitSearchViewModel: UnitSearchViewModel = daggerViewModel(key = "notifications") { appComponent.unitSearchViewModel() }
    val groupListViewModel: GroupListViewModel = daggerViewModel(key = "notifications") { appComponent.groupListViewModel() }
    val geoFenceSelectionViewModel: GeoFenceSelectionViewModel = daggerViewModel { appComponent.geoFenceSelectionViewModel() }
    val parametersViewModel: ParametersViewModel = daggerViewModel { appComponent.parametersViewModel() }
    
    val navController = rememberNavController()
    
    // Each editor block runs its init-or-update step in the composition body, so the step repeats
    // on every recomposition of that destination, not just once.
    NavHost(navController = navController, startDestination = startGraphRoute) {
        // The alarm and speed editors only return from the unit picker, so a stored unit list
        // means update and its absence means init from the template.
        composable(ALARM_NOTIFICATION) { backStackEntry ->
            backStackEntry.getSelectedUnits()?.let { selectedUnits ->
                alarmNotificationViewModel.updateSelectedUnits(selectedUnits)
            } ?: run {
                alarmNotificationViewModel.initUiState(isNewItem, notificationTemplate)
            }
            
            AlarmNotificationScreen(
                viewModel = alarmNotificationViewModel,
                onSelectUnits = { navController.navigate(UNIT_SELECTION_ROUTE) },
                onNavigateBack = onNavigateBack,
                onNotificationProcessingStatus = onNotificationProcessingStatus,
            )
        }
        // let is used without ?. here, so both values may be null; only both absent triggers init,
        // e.g. after only the geofence picker has returned, units is null and only selectGeoFences
        // runs.
        composable(GEO_FENCE_NOTIFICATION) { backStackEntry ->
            backStackEntry.getSelectedUnits().let { selectedUnits ->
                backStackEntry.getSelectedGeoFences().let { selectedGeoFences ->
                    if (selectedUnits == null && selectedGeoFences == null) {
                        geoFenceNotificationViewModel.initUiState(isNewItem, notificationTemplate)
                    } else {
                        // Stored results are not removed from the handle in this file, so once a
                        // picker has returned, later recompositions keep re-applying that value
                        // instead of calling initUiState.
                        if (selectedUnits != null) {
                            geoFenceNotificationViewModel.updateSelectedUnits(selectedUnits)
                        }
                        if (selectedGeoFences != null) {
                            geoFenceNotificationViewModel.selectGeoFences(selectedGeoFences)
                        }
                    }
                }
            }
            
            GeoFenceNotificationScreen(
                viewModel = geoFenceNotificationViewModel,
                onSelectUnits = { navController.navigate(UNIT_SELECTION_ROUTE) },
                onSelectGeoFences = { navController.navigate(GEO_FENCE_SELECTION_ROUTE) },
                onNavigateBack = onNavigateBack,
                onNotificationProcessingStatus = onNotificationProcessingStatus,
            )
        }
        composable(SPEED_NOTIFICATION) { backStackEntry ->
            backStackEntry.getSelectedUnits()?.let { selectedUnits ->
                speedNotificationViewModel.updateSelectedUnits(selectedUnits)
            } ?: run {
                speedNotificationViewModel.initUiState(isNewItem, notificationTemplate)
            }
            
            SpeedNotificationScreen(
                viewModel = speedNotificationViewModel,
                onSelectUnits = { navController.navigate(UNIT_SELECTION_ROUTE) },
                onNavigateBack = onNavigateBack,
                onNotificationProcessingStatus = onNotificationProcessingStatus,
            )
        }
        // A missing parameter is coerced to an empty string, so null and empty both count as no
        // selection, and an empty string from the picker never reaches setSelectedParameter.
        composable(PARAM_IN_MESSAGE_NOTIFICATION) { backStackEntry ->
            backStackEntry.getSelectedUnits().let { selectedUnits ->
                (backStackEntry.getSelectedParamInMessage() ?: "").let { selectedParamInMessage ->
                    if (selectedUnits == null && selectedParamInMessage.isEmpty()) {
                        paramInMessageNotificationViewModel.initUiState(isNewItem, notificationTemplate)
                    } else {
                        if (selectedUnits != null) {
                            paramInMessageNotificationViewModel.updateSelectedUnits(selectedUnits)
                        }
                        if (selectedParamInMessage.isNotEmpty()) {
                            paramInMessageNotificationViewModel.setSelectedParameter(selectedParamInMessage)
                        }
                    }
                }
            }
            
            ParamInMessageNotificationScreen(
                viewModel = paramInMessageNotificationViewModel,
                onSelectUnits = { navController.navigate(UNIT_SELECTION_ROUTE) },
                onSelectParameters = { navController.navigate(PARAM_IN_MESSAGE_SELECTION_ROUTE) },
                onNavigateBack = onNavigateBack,
                onNotificationProcessingStatus = onNotificationProcessingStatus,
            )
        }
        composable(UNIT_SELECTION_ROUTE) {
            // Group items preselect groups, the remaining items preselect units
            LaunchedEffect(Unit) {
                // LaunchedEffect(Unit) runs once each time this destination enters composition, so
                // preselection is rebuilt from the template's current items on every visit;
                // because applySelection rewrites those items, reopening shows the last confirmed
                // choice.
                unitSearchViewModel.onEvent(ItemListUiEvent.SetSelectedItemsIds(notificationTemplate.getUnselectedIds()))
                groupListViewModel.onEvent(ItemListUiEvent.SetSelectedItemsIds(notificationTemplate.getSelectedIds()))
            }
            
            // collectAsState subscribes to both state flows so the selection screen recomposes on
            // any list or selection change.
            val unitsUiState = unitSearchViewModel.uiStateFlow.collectAsState().value
            val groupsUiState = groupListViewModel.uiStateFlow.collectAsState().value
            
            // On confirm the template's items are replaced first, then the result is written to
            // previousBackStackEntry before popBackStack, because after the pop that property
            // would point at a different entry.
            UnitSelectionScreen(
                unitListUiState = unitsUiState,
                handleUnitListUiEvent = unitSearchViewModel::onEvent,
                unitGroupListUiState = groupsUiState,
                handleUnitGroupListUiState = groupListViewModel::onEvent,
                onUnitsSelected = { selectedUnits: List<ItemModel> ->
                    notificationTemplate.applySelection(selectedUnits)
                    navController.previousBackStackEntry?.savedStateHandle?.set(ARG_SELECTED_UNITS_KEY, selectedUnits)
                    navController.popBackStack()
                },
            )
        }
        // Unlike the unit picker, this picker leaves the template's items alone; it calls reset(),
        // stores the chosen geofences for the editor and pops, and setNotificationTemplate repeats
        // on each recomposition.
        composable(GEO_FENCE_SELECTION_ROUTE) {
            geoFenceSelectionViewModel.setNotificationTemplate(notificationTemplate)
            
            GeoFenceSelectionScreen(
                viewModel = geoFenceSelectionViewModel,
                onGeoFencesSelected = { geoFencesList: List<GeoFenceModel> ->
                    geoFenceSelectionViewModel.reset()
                    navController.previousBackStackEntry?.savedStateHandle?.set(ARG_SELECTED_GEO_FENCES_KEY, geoFencesList)
                    navController.popBackStack()
                },
                onHideKeyBoard = onHideKeyBoard,
            )
        }
        // Same flow as the geofence picker, but the result is a single parameter string read back
        // by getSelectedParamInMessage.
        composable(PARAM_IN_MESSAGE_SELECTION_ROUTE) {
            parametersViewModel.setNotificationTemplate(notificationTemplate)
            
            ParametersScreen(
                viewModel = parametersViewModel,
                onParameterSelected = { param: String ->
                    parametersViewModel.reset()
                    navController.previousBackStackEntry?.savedStateHandle?.set(ARG_SELECTED_PARAM_IN_MESSAGE_KEY, param)
                    navController.popBackStack()
                },
                onHideKeyBoard = onHideKeyBoard,
            )
        }
    }
}

/**
 * Returns null until the geofence picker has stored a result on this entry; the cast to the
 * declared type is unchecked.
 */
private fun NavBackStackEntry.getSelectedGeoFences(): List<GeoFenceModel>? {
    return savedStateHandle[ARG_SELECTED_GEO_FENCES_KEY]
}

private fun NavBackStackEntry.getSelectedParamInMessage(): String? {
    return savedStateHandle[ARG_SELECTED_PARAM_IN_MESSAGE_KEY]
}

/**
 * Returns null until the unit picker has stored a list on this entry, which is what lets editors
 * tell first display from a return.
 */
private fun NavBackStackEntry.getSelectedUnits(): List<ItemModel>? {
    return savedStateHandle[ARG_SELECTED_UNITS_KEY]
}

/**
 * Returns the ids of group items in template order; the group list uses them as its preselection.
 */
private fun NotificationTemplate.getSelectedIds(): List<Long> {
    return items
        .filter { it.isGroup }
        .map { it.id }
}

/**
 * Returns ids of all non-group items; together with getSelectedIds every item id lands in exactly
 * one of the two lists.
 */
private fun NotificationTemplate.getUnselectedIds(): List<Long> {
    return items
        .filterNot { it.isGroup }
        .map { it.id }
}

/**
 * Replaces the template's items with the given list minus duplicates; toMutableSet keeps insertion
 * order, so [a, b, a] becomes [a, b].
 */
private fun NotificationTemplate.applySelection(items: List<ItemModel>) {
    val set = this.items.toMutableSet()
    // Clearing first means none of the previous items survive, so the result holds only the newly
    // selected items.
    set.clear()
    set.addAll(items)
    this.items = set.toList()
}
