/*
 * Shows a yes/no dialog with no title and the remove-remote-apps message, passing each button and
 * a dismissal to its own callback.
 */
package app.settings.dialog

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.jalberix.wialon_local_1504.R
import app.dialog.AppDialog

/**
 * Yes calls onPositiveButtonClick and no calls onNegativeButtonClick; dismissing without pressing
 * a button calls only onDismissRequest.
 */
@Composable
fun PushNotificationDuplicationAvoidanceDialog(
    onDismissRequest: () -> Unit,
    onPositiveButtonClick: () -> Unit,
    onNegativeButtonClick: () -> Unit
) = AppDialog(
    title = null,
    message = stringResource(R.string.remove_remote_apps_body),
    positiveButtonText = stringResource(R.string.yes),
    negativeButtonText = stringResource(R.string.no),
    onDismissRequest = onDismissRequest,
    onPositiveButtonClick = onPositiveButtonClick,
    onNegativeButtonClick = onNegativeButtonClick
)
