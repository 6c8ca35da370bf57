/*
 * Builds an AlertDialog whose content is a list of notification types. Choosing a type dismisses
 * the dialog and then passes that type to the caller's callback. The object exposes the same
 * top-level function as a member.
 */
package notification.type

import android.content.Context
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.domain.entities.NotificationType
import com.jalberix.wialon_local_1504.R

fun createDialog(
    context: Context,
    onNotificationTypeSelect: (NotificationType) -> Unit,
): AlertDialog {
    // The dialog is created before the adapter so that the click lambda can capture it and dismiss
    // it.
    val dialog = AlertDialog.Builder(context).create()
    val content =
        LayoutInflater
            .from(context)
            .inflate(R.layout.dialog_notification_type_selection, /* root = */ null, /* attachToRoot = */ false)
    content
        .findViewById<RecyclerView>(R.id.notification_types)
        ?.apply {
            adapter =
                NotificationTypeAdapter(
                    onItemClick = { onTypeSelected(dialog, onNotificationTypeSelect, it) },
                )
        }
    dialog.setView(content)
    return dialog
}

private fun onTypeSelected(dialog: AlertDialog, onNotificationTypeSelect: (NotificationType) -> Unit, type: NotificationType) {
    // The dialog is dismissed before the callback runs, so the callback can open other UI without
    // this dialog still showing.
    dialog.dismiss()
    onNotificationTypeSelect(type)
}

object NotificationTypeDialogFactory {
    /**
     * The call is fully qualified because this member has the same name as the top-level function,
     * and an unqualified call would resolve to itself.
     */
    fun createDialog(context: Context, onNotificationTypeSelect: (NotificationType) -> Unit): AlertDialog =
        notification.type.createDialog(context, onNotificationTypeSelect)
}
