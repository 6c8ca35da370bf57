package app.notification

import android.os.Bundle
import viewstate.ViewState

class NotificationState : ViewState<NotificationView> {
    private var pendingCount = 0

    /**
     * Returns null when nothing was saved; no values are read back from the bundle.
     */
    override fun restore(bundle: Bundle?): ViewState<NotificationView>? {
        if (bundle == null) {
            return null
        }
        return this
    }

    override fun save(out: Bundle) {}
    override fun render(view: NotificationView?, restored: Boolean) {
        // pendingCount is never changed in this class, so any non-null view is dismissed.
        if (pendingCount == 0 && view != null) {
            view.dismiss()
        }
    }

    companion object
}
