/*
 * Declares the notification view: a LoadingView that can also be dismissed.
 */
package app.notification

import app.navigation.LoadingView

interface NotificationView : LoadingView {
    fun dismiss()
}
