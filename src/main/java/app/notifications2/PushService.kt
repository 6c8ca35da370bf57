/*
 * Interface through which PushHandler posts a built Notification under an id.
 */
package app.notifications2

import android.app.Notification

interface PushService {

    fun postNotification(notification: Notification, notificationId: Int)
}
