/*
 * Holds a 0 or 1 active flag for a NotificationsView, set by setActive and setInactive;
 * restoreInstanceState returns itself for any non-null bundle and null otherwise, while saving and
 * applying write and change nothing, so the flag does not survive a Bundle round trip.
 */
package notifications

import android.os.Bundle
import app.viewstate.ViewState
import notifications.NotificationsContract.NotificationsView

class NotificationTemplatesState : ViewState<NotificationsView> {

    private var state = 0

    override fun restoreInstanceState(savedInstanceState: Bundle?): ViewState<NotificationsView>? {
        if (savedInstanceState == null) return null
        return this
    }

    override fun saveInstanceState(outState: Bundle) {
    }

    override fun apply(view: NotificationsView, animated: Boolean) {
    }

    fun setActive() {
        state = 1
    }

    fun setInactive() {
        state = 0
    }

    companion object {
        private val TEMPLATES_KEY = NotificationsContract::class.java.name + "KeyTemplates"
    }
}
