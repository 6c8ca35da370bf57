/*
 * Renders a settings screen where the user picks one of three monitoring modes for list
 * generation. VisibilityModeScreen reads the current mode from uiState and marks the matching row
 * as checked. A click on an unchecked row becomes a ChangeMonitoringMode event. The screen never
 * changes state itself, so the selection only moves once the caller passes back a new uiState.
 * RadioItem draws one row and, on click from either the row or its button, reports the opposite of
 * its current checked flag.
 */
package app.main.visibility

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign

import com.jalberix.wialon.data.model.MonitoringMode
import com.jalberix.wialon_local_1504.R

import app.search.AppBar

import theme.AppColorDefaults
import theme.AppTheme
import theme.AppTypography
import theme.Dimens

/**
 * UIState-driven list generation mode screen.
 *
 * @param uiState Snapshot of the current visibility settings.
 * @param handleUiEvent Dispatches visibility events.
 * @param navigateBack Navigates back from the top bar.
 */
@Composable
fun VisibilityModeScreen(
    uiState: ContentVisibilityUiState,
    handleUiEvent: (ContentVisibilityEvent) -> Unit,
    navigateBack: () -> Unit,
) {
    // Scaffold hands its inner padding to the Column so the rows start below the app bar instead
    // of underneath it.
    Scaffold(
        topBar = {
            AppBar(
                title = stringResource(R.string.work_list_generation_mode),
                windowInsets = AppBarDefaults.topAppBarWindowInsets,
                onNavigationClick = { navigateBack() },
            )
        },
        backgroundColor = AppTheme.colors.background,
    ) { paddingValues ->
        Column(modifier = Modifier.padding(paddingValues)) {
            // This white strip, sectionDividerThickness tall, separates the app bar from the first
            // option.
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(Dimens.sectionDividerThickness)
                    .background(Color.White),
            )
            // RadioItem reports !checked, so the event fires only when this row was unchecked. For
            // example, if the mode is WEB, tapping this row gives true and dispatches ALL, while
            // tapping the WEB row gives false and is ignored, so the current mode cannot be
            // deselected.
            RadioItem(
                title = stringResource(R.string.show_all),
                subtitle = stringResource(R.string.show_all_description),
                checked = uiState.monitoringMode == MonitoringMode.ALL,
                onClick = { if (it) handleUiEvent(ContentVisibilityEvent.ChangeMonitoringMode(MonitoringMode.ALL)) },
            )
            // This follows the same guard as the row above and sends WEB only when this row is not
            // already selected.
            RadioItem(
                title = stringResource(R.string.synchronize_with_web),
                subtitle = stringResource(R.string.synchronize_with_web_description),
                checked = uiState.monitoringMode == MonitoringMode.WEB,
                onClick = { if (it) handleUiEvent(ContentVisibilityEvent.ChangeMonitoringMode(MonitoringMode.WEB)) },
            )
            // This sends MANUAL only when this row is not already selected.
            RadioItem(
                title = stringResource(R.string.configure_manually),
                subtitle = stringResource(R.string.configure_manually_description),
                checked = uiState.monitoringMode == MonitoringMode.MANUAL,
                onClick = { if (it) handleUiEvent(ContentVisibilityEvent.ChangeMonitoringMode(MonitoringMode.MANUAL)) },
            )
        }
    }
}

/**
 * A selectable row with a title, a subtitle and a radio button; clicking it reports the toggled state.
 */
@Composable
fun RadioItem(
    title: String,
    subtitle: String,
    checked: Boolean,
    onClick: (Boolean) -> Unit,
) {
    // The whole row is clickable, so tapping the title or subtitle acts the same as tapping the
    // radio button.
    Row(
        modifier = Modifier
            .background(
                AppTheme.colors
                    .surface
            )
            .fillMaxWidth()
            .clickable {
                // The callback gets the toggled value rather than a fixed true, and the caller
                // decides what a false means.
                onClick(!checked)
            },
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weights of 1f here and 0.1f on the button split the row's width 1 to 0.1, giving the
        // text about 91% and the button about 9%.
        Column(
            modifier = Modifier
                .weight(1f)
                .background(AppTheme.colors.surface)
                .padding(horizontal = Dimens.spacingMedium, vertical = Dimens.spacingSmall),
            verticalArrangement = Arrangement.Center,
        ) {
            Text(
                text = title,
                color = AppTheme.colors.textPrimary,
                textAlign = TextAlign.Start,
                style = AppTypography.title,
            )

            // The subtitle uses the secondary text colour and a smaller style, so it reads as a
            // description under the title.
            Text(
                text = subtitle,
                color = AppTheme.colors.textSecondary,
                textAlign = TextAlign.Start,
                style = AppTypography.subtitle,
            )
        }
        // The button's own click repeats the row's logic, so both paths report the same toggled
        // value.
        RadioButton(
            selected = checked,
            onClick = {
                onClick(!checked)
            },
            modifier = Modifier
                .padding(end = Dimens.spacingMedium)
                .weight(0.1f),
            colors = RadioButtonDefaults.colors(
                selectedColor = AppColorDefaults.accent,
                unselectedColor = AppColorDefaults.inactive,
                disabledColor = AppTheme.colors.disabled,
            ),
        )
    }
    // The divider is emitted after the Row rather than inside it, so it stacks below the row only
    // because the caller places RadioItem in a Column.
    Spacer(
        modifier = Modifier
            .fillMaxWidth()
            .height(Dimens.dividerThickness)
            .background(AppTheme.colors.divider),
    )
}
