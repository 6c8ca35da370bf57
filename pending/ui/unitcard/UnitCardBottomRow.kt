package ui.unitcard

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import app.card.UnitListCardItemEntity
import app.sensor.LabelMode
import app.unitcard.Address
import app.unitcard.UnitCardUiState
import app.unitcard.UnitCardViewModel
import kotlinx.coroutines.flow.StateFlow

@Composable
fun UnitCardBottomRow(
    unitCardVM: UnitCardViewModel?,
    uiState: UnitCardUiState,
) {
    val cardFlow: StateFlow<UnitListCardItemEntity?>? = unitCardVM?.card
    val cardState: State<UnitListCardItemEntity?>? = cardFlow?.collectAsState()
    // With no view model, or before a card is emitted, bottomRow is null and falls to the empty
    // branch.
    when (val bottomRow = cardState?.value?.bottomRow) {
        LabelMode.NONE -> {}
        LabelMode.ADDRESS -> {
            val addressesFlow: StateFlow<Address?>? = unitCardVM?.addresses
            val addressesState: State<Address?>? = addressesFlow?.collectAsState()
            val addresses: Address? = addressesState?.value
            // Looked up by this unit's id, so nothing shows until an address for that unit
            // arrives.
            val address: String? = addresses?.unitAddresses?.get(uiState.unit.id)
            if (addressesState != null && address != null) {
                AddressesText(
                    text = address,
                    buttonPadding = 2,
                    height = 2,
                )
            }
        }

        LabelMode.GEO_FENCES -> {
            // The false flag is passed through unchanged to GeoFenceOrAddressField.
            GeoFenceOrAddressField(
                unitCardVM,
                uiState,
                false
            )
        }

        else -> {}
    }
}
