/*
 * Shows a message with a single confirming button by delegating to AppDialog with no title; the
 * button label falls back to the ok string resource.
 */
package app.dialog

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.jalberix.wialon_local_1504.R

@Composable
fun AppMessageDialog(
    message: String,
    positiveButtonLabel: String = stringResource(id = R.string.ok),
    onDismissRequest: () -> Unit,
    onPositiveButtonClick: () -> Unit
) {
    AppDialog(
        title = null,
        message = message,
        positiveButtonText = positiveButtonLabel,
        onDismissRequest = onDismissRequest,
        onPositiveButtonClick = onPositiveButtonClick,
    )
}
