/*
 * Picks what to show in a unit card's geofence slot: the unit's geofence names or, when the first
 * geofence has an empty name, the unit's address. It reads two view-model state flows, the
 * geofences keyed by unit id and the addresses keyed by unit id. It draws nothing when the view
 * model is null or the unit has no geofences. The showAddresses flag chooses between a compact
 * one-line layout followed by a divider and a taller layout without one.
 */
package ui.unitcard

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import app.unitcard.UnitCardUiState
import app.unitcard.UnitCardViewModel
import app.ui.divider.AppDivider
import theme.AppColors

@Composable
fun GeoFenceOrAddressField(
    viewModel: UnitCardViewModel?,
    uiState: UnitCardUiState,
    showAddresses: Boolean
) {
    // Both flows are collected even if only one of them ends up drawn, so a change in either state
    // recomposes this field.
    val geoFences = viewModel?.getGeoFencesState()?.collectAsState()
    val geoFenceList = geoFences?.value?.geoFences?.get(uiState.unit.id)
    val addressesState = viewModel?.getAddressesState()?.collectAsState()
    // All three checks must pass before anything is drawn, so a missing or empty geofence list for
    // this unit leaves the slot empty.
    if (geoFences != null && geoFenceList?.isNotEmpty() == true && addressesState != null) {
        val shade = geoFenceList.first()
        // An unnamed first geofence falls back to the unit's address
        if (shade.name.isEmpty()) {
            // If the unit has no address entry, nothing is drawn here either, not even the
            // divider.
            addressesState.value.addresses.get(uiState.unit.id)?.let {
                if (showAddresses) {
                    AddressesText(addresses = it, minLines = 1, maxLines = 1)
                    AppDivider(color = AppColors.divider)
                } else {
                    // The two-line form reserves two lines of height so the card keeps the same
                    // size for short addresses.
                    AddressesText(addresses = it, minLines = 2, maxLines = 2)
                }
            }
        } else {
            if (showAddresses) {
                Row {
                    // All geofences are laid out in one Row with end and bottom padding between
                    // them; a geofence with a null colour gets Color.Unspecified for its dot.
                    for (geoFence in geoFenceList) {
                        GeoFenceWidget(
                            color = geoFence.color?.let { Color(it) } ?: Color.Unspecified,
                            geoFenceName = geoFence.name,
                            modifier = Modifier.padding(
                                PaddingValues(
                                    end = AppColors.itemSpacing,
                                    bottom = AppColors.itemSpacing
                                )
                            )
                        )
                    }
                }
            } else {
                GeoFenceWidgetRow(geoFenceList)
            }
        }
    }
}
