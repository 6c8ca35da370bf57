package app.notification2

import com.jalberix.wialon.presentation.BaseMvpView

interface NotificationView : BaseMvpView {
    /**
     * Called by the view state on restore, only when no requests are pending.
     */
    fun onDismiss()
}
