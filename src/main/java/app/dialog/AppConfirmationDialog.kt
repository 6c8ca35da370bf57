package app.dialog

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.jalberix.wialon_local_1504.R

@Composable
fun AppConfirmationDialog(
    message: String,
    positiveButtonText: String = stringResource(R.string.yes),
    negativeButtonText: String = stringResource(R.string.no),
    onDismissRequest: () -> Unit,
    onConfirm: () -> Unit,
) {
    // Shown without a title and with a no-op negative callback, so callers only hear about onConfirm and
    // onDismissRequest.
    AppDialog(
        title = null,
        message = message,
        positiveButtonText = positiveButtonText,
        negativeButtonText = negativeButtonText,
        onDismissRequest = onDismissRequest,
        onPositiveButtonClick = onConfirm,
        onNegativeButtonClick = {},
    )
}
