/*
 * Saves no data. Restoring returns this same object only when a bundle is present, and applying it
 * dismisses the view whenever pendingRequests is zero.
 */
package app.notification2

import android.os.Bundle
import app.viewstate.ViewState

class NotificationViewState : ViewState<NotificationView> {

    private var pendingRequests = 0

    override fun restoreInstanceState(bundle: Bundle?): ViewState<NotificationView>? {
        return if (bundle == null) {
            null
        } else {
            this
        }
    }

    override fun saveInstanceState(out: Bundle) = Unit

    override fun apply(view: NotificationView?, retained: Boolean) {
        if (pendingRequests != 0) return
        view?.onDismiss()
    }

    companion object
}
