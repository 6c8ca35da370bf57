/*
 * The view contract adds onDismiss, which NotificationViewState calls, on top of the loading view
 * behaviour.
 */
package app.notification2

import app.navigation.LoadingView

interface NotificationView : LoadingView {
    fun onDismiss()
}
