/*
 * Converts remote NotificationMessage objects into NotificationMessageData, tagging each one with
 * the caller's resourceId.
 */
package app.notifications

import com.jalberix.wialon.data.repository.notification.NotificationMessageData
import com.jalberix.wialon.remote.model.NotificationMessage

/**
 * Each !! throws NullPointerException when unitId, text, notificationName or time is null.
 * Latitude and longitude pass through as they are.
 */
internal fun NotificationMessage.toData(resourceId: Long): NotificationMessageData =
    NotificationMessageData(
        "",
        resourceId,
        unitId!!,
        text!!,
        notificationName!!,
        time!!,
        null,
        latitude,
        longitude,
    )

internal fun Collection<NotificationMessage>.toDataList(resourceId: Long): List<NotificationMessageData> =
    map { it.toData(resourceId) }
