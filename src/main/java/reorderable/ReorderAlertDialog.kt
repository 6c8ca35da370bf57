/*
 * Shows a single-button alert dialog while the caller's flag is true, and confirming or dismissing
 * clears that flag so the dialog leaves on the next recomposition.
 */
package reorderable

import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.jalberix.wialon_local_1504.R

@Composable
fun ReorderAlertDialog(shouldShowDialog: MutableState<Boolean>) {
    // Setting the flag true again reopens it.
    if (shouldShowDialog.value) AlertDialog(
        onDismissRequest = { shouldShowDialog.value = false },
        confirmButton = {
            TextButton(onClick = { shouldShowDialog.value = false }) {
                Text(text = stringResource(R.string.ok))
            }
        },
        text = {
            Text(text = stringResource(R.string.navigation_menu_hidden_section_placeholder_title))
        }
    )
}
