/*
 * Renders a unit card's subtitle according to the LabelMode held in the view model's unit-card
 * state. Depending on the mode it shows the joined driver names, the unit name, the unit's address
 * or the geofence field. Each visible text is followed by a divider. When the view model is null
 * the mode is null, and that case, NONE and any other value draw nothing.
 */
package ui.unitcard

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import app.sensor.LabelMode
import androidx.compose.ui.text.font.FontWeight
import app.ui.unit.Dimens
import app.ui.unit.joinDrivers
import app.unitcard.UnitCardUiState
import app.unitcard.UnitCardViewModel
import app.ui.divider.AppDivider
import theme.AppColors
import theme.AppTheme

@Composable
fun UnitCardSubtitle(
    viewModel: UnitCardViewModel?,
    uiState: UnitCardUiState,
    modifier: Modifier = Modifier
) {
    val dimens = Dimens
    // The subject is nullable, so a null view model or state lands in the else branch and draws
    // nothing.
    when (viewModel?.getUnitCardState()?.collectAsState()?.value?.subtitle) {
        LabelMode.DRIVER_NAMES -> {
            // Driver names are shown only when joinDrivers gives a non-null, non-empty string;
            // otherwise neither the text nor its divider appears.
            uiState.unit.joinDrivers()?.let {
                if (it.isNotEmpty()) {
                    Text(
                        text = it,
                        modifier = modifier.fillMaxWidth(),
                        color = AppTheme.colors.textPrimary,
                        fontSize = dimens.subtitleTextSize,
                        fontWeight = FontWeight.Medium,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    AppDivider(color = AppColors.divider)
                }
            }
        }

        // Unlike the driver-name branch, the caller's modifier is used as given, without
        // fillMaxWidth.
        LabelMode.UNIT_NAME -> {
            Text(
                text = uiState.unit.name,
                modifier = modifier,
                color = AppTheme.colors.textPrimary,
                fontSize = dimens.subtitleTextSize,
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            AppDivider(color = AppColors.divider)
        }

        LabelMode.ADDRESS -> {
            // A unit with no entry in the address map gets no text and no divider.
            val addressesState = viewModel?.getAddressesState()?.collectAsState()
            addressesState?.value?.addresses?.get(uiState.unit.id)?.let {
                AddressesText(addresses = it, minLines = 1, maxLines = 1)
                AppDivider(color = AppColors.divider)
            }
        }

        // The geofence field is always asked for its one-line form with a divider here.
        LabelMode.GEO_FENCES -> {
            GeoFenceOrAddressField(
                viewModel = viewModel,
                uiState = uiState,
                showAddresses = true
            )
        }

        LabelMode.NONE -> {
        }

        else -> {
        }
    }
}
