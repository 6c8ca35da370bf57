/*
 * Pairs a notification type with the drawable resource used for its list icon.
 */
package notification.type

import androidx.annotation.DrawableRes
import com.jalberix.wialon.domain.entities.NotificationType

internal data class NotificationTypeItem(
    @DrawableRes val icon: Int,
    val type: NotificationType,
)
