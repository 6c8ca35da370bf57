/*
 * Shows a single-choice dialog for the theme, listing ThemeMode entries in declaration order so
 * the current mode's ordinal is the starting index.
 */
package app.settings.dialog

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.jalberix.wialon_local_1504.R
import app.dialog.AppSelectionDialog
import app.settings2.ThemeMode

/**
 * Selecting a row changes nothing; the positive button converts the chosen index back into a
 * ThemeMode.
 */
@Composable
fun ThemeChangeDialog(
    nightMode: ThemeMode,
    onDismissRequest: () -> Unit,
    onPositiveButtonClick: (ThemeMode) -> Unit
) = AppSelectionDialog(
    title = stringResource(R.string.settings_theme),
    options = ThemeMode.entries.map { stringResource(it.labelRes) },
    initialIndex = nightMode.ordinal,
    positiveButtonText = stringResource(R.string.ok),
    negativeButtonText = stringResource(R.string.cancel),
    onOptionSelected = {},
    onDismissRequest = onDismissRequest,
    onPositiveButtonClick = { index -> onPositiveButtonClick(ThemeMode.entries[index]) }
)
