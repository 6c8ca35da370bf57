/*
 * Renders the one-line bold title of a unit card. The text depends on the title LabelMode in the
 * view model's unit-card state: the joined driver names or the unit name. Every other mode, and a
 * null view model, gives an empty string.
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
import app.ui.unit.joinDrivers
import app.unitcard.UnitCardUiState
import app.unitcard.UnitCardViewModel
import theme.AppColors
import theme.AppTheme

@Composable
fun UnitCardTitle(
    viewModel: UnitCardViewModel?,
    uiState: UnitCardUiState,
    modifier: Modifier = Modifier
) {
    // Unlike the subtitle, the title always draws its Text, so the title row is still laid out
    // when the text is empty.
    val text =
        when (viewModel?.getUnitCardState()?.collectAsState()?.value?.title) {
            LabelMode.DRIVER_NAMES -> {
                // joinDrivers may return null, so the fallback "" keeps the title empty instead of
                // passing null into Text.
                uiState.unit.joinDrivers() ?: ""
            }

            LabelMode.UNIT_NAME -> {
                uiState.unit.name
            }

            else -> {
                ""
            }
        }
    Text(
        text = text,
        modifier = modifier.fillMaxWidth(),
        color = AppTheme.colors.titleText,
        fontSize = AppColors.titleTextSize,
        fontWeight = FontWeight.Bold,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}
