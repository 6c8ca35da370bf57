/*
 * Shows a single-choice dialog for the auto-lock mode whose options follow AutoLockMode entry
 * order, so the list index and the entry ordinal name the same mode.
 */
package app.settings.dialog

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.jalberix.wialon_local_1504.R
import app.dialog.AppSelectionDialog
import app.settings2.AutoLockMode

/**
 * Selecting a row reports nothing; only the positive button maps the chosen index back to a mode.
 */
@Composable
fun AutoLockChangeDialog(
    autoLock: AutoLockMode,
    onDismissRequest: () -> Unit,
    onPositiveButtonClick: (AutoLockMode) -> Unit
) = AppSelectionDialog(
    title = stringResource(R.string.settings_autolock),
    options = AutoLockMode.entries.map { stringResource(it.labelRes) },
    initialIndex = autoLock.ordinal,
    positiveButtonText = stringResource(R.string.ok),
    negativeButtonText = stringResource(R.string.cancel),
    onOptionSelected = {},
    onDismissRequest = onDismissRequest,
    onPositiveButtonClick = { index -> onPositiveButtonClick(AutoLockMode.entries[index]) }
)
