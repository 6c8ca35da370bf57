package geofenceitems

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import app.compose.component.Item
import app.image.GlideImageView
import geofence.selection.AccountListUiEvent
import geofence.selection.GeoFenceSelectionUiState
import geofence.selection.GeoFenceSelectionUiState.GeoFenceUiModel

/**
 * One geofence row of the picker: its image, or the icon of its shape when it has none. A tap
 * hides the keyboard and toggles the selection.
 */
@Composable
fun UserItem(
    context: GeoFenceSelectionUiState,
    geoFence2: GeoFenceUiModel,
    onEvent: (AccountListUiEvent) -> Unit,
    onHideKeyBoard: () -> Unit
) {
    val selected = context.selectedGeoFences.contains(geoFence2)
    Item(
        image = {
            geoFence2.imageUrl?.let { GlideImageView(iconUrl = it) }
                ?: Image(painter = painterResource(geoFence2.type.iconRes), contentDescription = null)
        },
        title = geoFence2.name,
        selected = selected,
        onClick = {
            onHideKeyBoard()
            onEvent(
                if (selected) AccountListUiEvent.UnselectGeoFence(geoFence2)
                else AccountListUiEvent.SelectGeoFence(geoFence2)
            )
        }
    )
}
