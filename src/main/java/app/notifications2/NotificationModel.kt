/*
 * Carries what buildNotification needs: the recipient, display name, unread list, channel id and
 * sound.
 */
package app.notifications2

import android.net.Uri
import com.jalberix.wialon.domain.entities.NotificationMessage

data class NotificationModel(
    val notificationUserId: Long,
    val userName: String,
    val unreadNotifications: List<NotificationMessage>,
    val channelId: String?,
    val soundPath: Uri?,
)
