package app.unitcard.configuration

import a1.l
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.jalberix.wialon_local_1504.R
import app.ui.divider.AppTextDivider
import g0.e_2
import theme.AppColors
import theme.AppTheme
import unitcard.configuration.UnitCardConfigurationUiState

/**
 * Screen fragments are stored as composable values so they can be passed around as slot content.
 */
internal object UnitCardIndicatorAndSensorTypeSelectionScreen {
    val indicatorsHeader: @Composable e_2.() -> Unit = {
        AppTextDivider(
            text = stringResource(id = R.string.indicators)
        )
    }

    /**
     * Padding is applied to the start, top and end only. The item below therefore sits directly
     * under the message.
     */
    val tooManySensorsMessage: @Composable e_2.() -> Unit = {
        l(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    PaddingValues(
                        start = AppColors.defaultPadding,
                        top = AppColors.defaultPadding,
                        end = AppColors.defaultPadding
                    )
                ),
            text = stringResource(id = R.string.too_many_sensors),
            color = AppTheme.colors.secondaryText,
            fontSize = AppColors.defaultTextSize,
            fontWeight = FontWeight.d(),
            textAlign = TextAlign.a()
        )
    }

    val sensorsHeader: @Composable e_2.() -> Unit = {
        AppTextDivider(
            text = stringResource(id = R.string.sensors)
        )
    }

    val maxSensorsMessage: @Composable () -> Unit = {
        l(
            text = stringResource(R.string.you_can_select_no_more_than_10_sensors)
        )
    }

    /**
     * Uses a default UnitCardConfigurationUiState and empty handlers, so clicks and actions here
     * change nothing.
     */
    val selectionButton: @Composable () -> Unit = {
        UnitCardIndicatorAndSensorTypeSelectionScreen(
            state = UnitCardConfigurationUiState(),
            onAction = {

            },
            onClick = {

            }
        )
    }
}
