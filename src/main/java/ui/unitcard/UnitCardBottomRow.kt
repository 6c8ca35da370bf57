/*
 * Picks what fills a unit card's bottom row from the bottomRow mode of the card configuration:
 * nothing, this unit's address text, or the geofence-or-address field. The configuration and the
 * addresses come from StateFlows on the view model, collected as Compose state, so the row
 * recomposes when either flow emits.
 */
package ui.unitcard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import app.sensor.LabelMode
import app.unitcard.AddressesState
import app.unitcard.UnitCardUiState
import app.unitcard.UnitCardViewModel
import unitcard2.UnitCardConfiguration
import kotlinx.coroutines.flow.StateFlow

@Composable
fun UnitCardBottomRow(
    unitCardVM: UnitCardViewModel?,
    uiState: UnitCardUiState,
) {
    val cardFlow: StateFlow<UnitCardConfiguration>? = unitCardVM?.getUnitCardState()
    val cardState: State<UnitCardConfiguration>? = cardFlow?.collectAsState()
    // Without a view model the mode is null, which falls to the else branch and draws nothing.
    when (val bottomRow = cardState?.value?.bottomRow) {
        LabelMode.NONE -> {}
        LabelMode.ADDRESS -> {
            val addressesFlow: StateFlow<AddressesState>? = unitCardVM?.getAddressesState()
            val addressesState: State<AddressesState>? = addressesFlow?.collectAsState()
            val addresses: AddressesState? = addressesState?.value
            // Addresses are keyed by unit id, so a unit whose address is not yet known shows no
            // text at all.
            val address: String? = addresses?.addresses?.get(uiState.unit.id)
            if (addressesState != null && address != null) {
                // The address text is held to exactly two lines, so the row height stays fixed
                // whatever the address length.
                AddressesText(
                    addresses = address,
                    minLines = 2,
                    maxLines = 2,
                )
            }
        }

        LabelMode.GEO_FENCES -> {
            GeoFenceOrAddressField(
                unitCardVM,
                uiState,
                false
            )
        }

        else -> {}
    }
}
