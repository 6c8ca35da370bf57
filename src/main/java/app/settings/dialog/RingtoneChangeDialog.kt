/*
 * Shows a single-choice dialog for the notification sound, listing NotificationSound entries in
 * declaration order so the starting index is the current sound's ordinal and indices map back to
 * entries.
 */
package app.settings.dialog

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.jalberix.wialon_local_1504.R
import app.dialog.AppSelectionDialog
import ringtone.NotificationRingtoneManager
import app.settings2.NotificationSound

/**
 * Each selection plays that sound through ringtoneManager; only the positive button hands the
 * chosen sound to the caller.
 */
@Composable
fun RingtoneChangeDialog(
    ringtone: NotificationSound,
    ringtoneManager: NotificationRingtoneManager,
    onDismissRequest: () -> Unit,
    onPositiveButtonClick: (NotificationSound) -> Unit
) = AppSelectionDialog(
    title = stringResource(R.string.sound),
    options = NotificationSound.entries.map { stringResource(it.labelRes) },
    initialIndex = ringtone.ordinal,
    positiveButtonText = stringResource(R.string.ok),
    negativeButtonText = stringResource(R.string.cancel),
    onOptionSelected = { index -> ringtoneManager.play(NotificationSound.entries[index]) },
    onDismissRequest = onDismissRequest,
    onPositiveButtonClick = { index -> onPositiveButtonClick(NotificationSound.entries[index]) }
)
