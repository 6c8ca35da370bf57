/*
 * Keeps the notification screen's view state, which saves nothing and dismisses the view when
 * applied.
 */
package app.notification

import android.os.Bundle
import app.viewstate.ViewState

class NotificationState : ViewState<NotificationView> {
    private var pendingCount = 0

    /**
     * A null bundle means there is nothing to restore; otherwise this same instance is reused.
     */
    override fun restoreInstanceState(bundle: Bundle?): ViewState<NotificationView>? {
        if (bundle == null) {
            return null
        }
        return this
    }

    override fun saveInstanceState(out: Bundle) {}
    override fun apply(view: NotificationView?, restored: Boolean) {
        // pendingCount starts at 0, so applying to a non-null view calls dismiss; a null view is
        // skipped.
        if (pendingCount == 0 && view != null) {
            view.dismiss()
        }
    }

    companion object
}
