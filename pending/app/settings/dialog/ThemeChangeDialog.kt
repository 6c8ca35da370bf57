package app.settings.dialog

import androidx.compose.runtime.Composable
import com.jalberix.wialon_local_1504.R
import app.dialog.AppSelectionDialog
import app.settings2.ThemeMode
import x2.f_2

/**
 * Items follow ThemeMode.entries order, so the ordinal selects the current item and entries[index]
 * maps back. Only the positive button commits the choice.
 */
@Composable
fun ThemeChangeDialog(
    nightMode: ThemeMode,
    onDismissRequest: () -> Unit,
    onPositiveButtonClick: (ThemeMode) -> Unit
) = AppSelectionDialog.showSelection(
    title = f_2.a(R.string.settings_theme),
    items = ThemeMode.entries.map { f_2.a(it.labelRes) },
    selectedIndex = nightMode.ordinal,
    positiveButtonText = f_2.a(R.string.ok),
    negativeButtonText = f_2.a(R.string.cancel),
    onItemSelected = {},
    onDismissRequest = onDismissRequest,
    onPositiveButtonClick = { index -> onPositiveButtonClick(ThemeMode.entries[index]) }
)
