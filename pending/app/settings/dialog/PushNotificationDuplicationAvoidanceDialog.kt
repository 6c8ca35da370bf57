package app.settings.dialog

import androidx.compose.runtime.Composable
import com.jalberix.wialon_local_1504.R
import app.dialog.AppDialog
import x2.f_2

/**
 * The dialog has no title. The Yes and No buttons go straight to the caller's callbacks.
 */
@Composable
fun PushNotificationDuplicationAvoidanceDialog(
    onDismissRequest: () -> Unit,
    onPositiveButtonClick: () -> Unit,
    onNegativeButtonClick: () -> Unit
) = AppDialog(
    title = null,
    message = f_2.a(R.string.remove_remote_apps_body),
    positiveButtonText = f_2.a(R.string.yes),
    negativeButtonText = f_2.a(R.string.no),
    onDismissRequest = onDismissRequest,
    onPositiveButtonClick = onPositiveButtonClick,
    onNegativeButtonClick = onNegativeButtonClick
)
