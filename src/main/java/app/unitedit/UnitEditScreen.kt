/*
 * Renders the unit-editing screen from a UnitEditUiState and turns user input into UnitEditEvent
 * values passed to handleUiEvent. The composables keep no state of their own; a name field and an
 * icon row read everything from the state. Leaving the screen happens in two ways: the top bar's
 * back action calls navigateBack with WITHOUT_SAVE directly, while a non-null
 * isUnitPropertiesSaved in the state triggers navigateBack with that result. Choosing a new icon
 * is handed to onSelectIconClick rather than sent as an event.
 */
package app.unitedit

import androidx.compose.foundation.Image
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
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import app.icon.UnitIcon
import app.model.UnitModel
import app.search.AppBar
import app.ui.spacer.VerticalSpacer
import app.textfield.AppTextField
import com.jalberix.wialon_local_1504.R
import theme.AppColors
import theme.AppTheme
import theme.AppTypography

/**
 * When iconEditingPermitted is false the row ignores clicks and its label uses the secondary text
 * colour, so the row stays visible but reads as disabled.
 */
@Composable
private fun UnitChangeIconField(
    state: UnitEditUiState,
    iconEditingPermitted: Boolean = true,
    onSelectIconClick: () -> Unit,
) {

    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .background(AppTheme.colors.background)
            .fillMaxWidth()
            .height(AppColors.rowHeight)
            .clickable(enabled = iconEditingPermitted, onClick = onSelectIconClick)
    ) {
        Text(
            stringResource(R.string.unit_icon),
            modifier = Modifier.padding(start = AppColors.horizontalPadding),
            color = if (iconEditingPermitted) AppTheme.colors.textPrimary else AppTheme.colors.textSecondary,
            textAlign = TextAlign.Start,
            style = AppTypography.body
        )
        // Takes the free width so the icon and chevron sit at the row's end.
        Spacer(modifier = Modifier.weight(1f))
        UnitIcon(
            icon = state.unitIcon,
            enabled = iconEditingPermitted,
            modifier = Modifier.padding(start = AppColors.iconPadding, end = AppColors.iconPadding)
        )
        // The chevron stays in the layout but is hidden when the icon can't be edited
        Image(
            painter = painterResource(R.drawable.ic_baseline_chevron_right_24dp),
            contentDescription = null,
            modifier = Modifier
                .padding(end = AppColors.horizontalPadding)
                .alpha(if (iconEditingPermitted) 1f else 0f)
        )
    }

}

/**
 * The title comes from unit, not from state.unitName, so it does not follow the text being typed.
 */
@Composable
fun UnitEditScreen(
    state: UnitEditUiState,
    handleUiEvent: (UnitEditEvent) -> Unit,
    navigateBack: (result: SaveResult) -> Unit,
    unit: UnitModel,
    onSelectIconClick: () -> Unit,
) {
    // Keyed on isUnitPropertiesSaved, so it re-runs each time that value changes and navigates
    // once for every change to a non-null result; setting the same result again does not re-run
    // it.
    LaunchedEffect(state.isUnitPropertiesSaved) {
        state.isUnitPropertiesSaved?.let { navigateBack(it) }
    }
    // The back arrow skips handleUiEvent and leaves with WITHOUT_SAVE.
    Scaffold(
        topBar = {
            AppBar(
                windowInsets = AppBarDefaults.topAppBarWindowInsets,
                title = unit.name,
                onNavigationClick = { navigateBack(SaveResult.WITHOUT_SAVE) },
                actions = {
                    // The accept action shows only once the name or the icon has changed.
                    if (state.let { it.unitNameChanged || it.isIconRotatedChanged || it.hasNewUnitIcon }) {
                        // Only sends SaveClick; leaving the screen waits until the state reports a
                        // save result.
                        IconButton(onClick = { handleUiEvent(UnitEditEvent.SaveClick) }) {
                            Icon(imageVector = Icons.Default.Check, contentDescription = null)
                        }
                    }
                }
            )
        },
        backgroundColor = AppTheme.colors.background,
        content = { paddingValues ->
            Column(
                verticalArrangement = Arrangement.Top,
                modifier = Modifier.padding(paddingValues)
            ) {
                VerticalSpacer(height = AppColors.spacerHeight)
                UnitEditTextField(state = state, handleUiEvent = handleUiEvent)
                VerticalSpacer(height = AppColors.spacerHeight)
                // Tapping the row calls onSelectIconClick directly instead of sending a
                // UnitEditEvent.
                UnitChangeIconField(
                    state = state,
                    iconEditingPermitted = state.unitIconEditingPermitted,
                    onSelectIconClick = { onSelectIconClick() }
                )
            }
        }
    )
}

@Composable
private fun UnitEditTextField(
    state: UnitEditUiState,
    handleUiEvent: (UnitEditEvent) -> Unit
) {
    // Input is cut to 50 characters before it becomes an EnterUnitName event, so pasting 60
    // characters sends only the first 50.
    AppTextField(
        value = state.unitName,
        onValueChange = { handleUiEvent(UnitEditEvent.EnterUnitName(it.take(50))) },
        label = stringResource(R.string.name),
        enabled = state.unitNameEditingPermitted,
        supportingText = if (state.unitNameValidationState == UnitEditViewModel.NameValidation.VALID) null else when (state.unitNameValidationState) {
            UnitEditViewModel.NameValidation.VALID -> {
                ""
            }

            // A SHORT name shows the minimum-length hint without the error styling, since isError
            // is true only for INCORRECT.
            UnitEditViewModel.NameValidation.SHORT -> {
                stringResource(R.string.minimum_4_characters)
            }

            UnitEditViewModel.NameValidation.INCORRECT -> {
                stringResource(R.string.incorrect_name)
            }
        },
        isError = state.unitNameValidationState == UnitEditViewModel.NameValidation.INCORRECT,
    )
}
