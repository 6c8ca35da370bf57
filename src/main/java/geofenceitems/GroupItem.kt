package geofenceitems

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.jalberix.wialon_local_1504.R
import component.SubtitleItem
import geofence.selection.AccountListUiEvent
import geofence.selection.GeoFenceSelectionUiState
import geofence.selection.GeoFenceSelectionUiState.GeoFenceGroupUiModel

/**
 * One geofence group row of the picker, with the number of geofences in the group. A tap hides
 * the keyboard and toggles the selection.
 */
@Composable
fun GroupItem(
    context: GeoFenceSelectionUiState,
    geoFenceGroup: GeoFenceGroupUiModel,
    onEvent: (AccountListUiEvent) -> Unit,
    onHideKeyBoard: () -> Unit
) {
    val selected = context.selectedGeoFences.contains(geoFenceGroup)
    SubtitleItem(
        title = geoFenceGroup.name,
        subTitle = stringResource(R.string.geofences_in_group, geoFenceGroup.geoFenceCount),
        isChecked = selected,
        onClick = {
            onHideKeyBoard()
            onEvent(
                if (selected) AccountListUiEvent.UnselectGeoFence(geoFenceGroup)
                else AccountListUiEvent.SelectGeoFence(geoFenceGroup)
            )
        }
    )
}
