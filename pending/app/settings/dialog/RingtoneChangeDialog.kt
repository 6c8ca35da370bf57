package app.settings.dialog

import androidx.compose.runtime.Composable
import com.jalberix.wialon_local_1504.R
import app.dialog.AppSelectionDialog
import ringtone.NotificationRingtoneManager
import app.settings2.NotificationSound
import x2.f_2

/**
 * Items follow NotificationSound.entries order, matching ordinal and index. Each tap plays that
 * sound; only the positive button commits the choice.
 */
@Composable
fun RingtoneChangeDialog(
    ringtone: NotificationSound,
    ringtoneManager: NotificationRingtoneManager,
    onDismissRequest: () -> Unit,
    onPositiveButtonClick: (NotificationSound) -> Unit
) = AppSelectionDialog.showSelection(
    title = f_2.a(R.string.sound),
    items = NotificationSound.entries.map { f_2.a(it.labelRes) },
    selectedIndex = ringtone.ordinal,
    positiveButtonText = f_2.a(R.string.ok),
    negativeButtonText = f_2.a(R.string.cancel),
    onItemSelected = { index -> ringtoneManager.play(NotificationSound.entries[index]) },
    onDismissRequest = onDismissRequest,
    onPositiveButtonClick = { index -> onPositiveButtonClick(NotificationSound.entries[index]) }
)
