package app.notification5

import com.jalberix.wialon.data.repository.notification.NotificationMessageData
import com.jalberix.wialon.local.notifications.NotificationMessageEntity

/**
 * Extension functions for mapping between NotificationMessageEntity (database) and NotificationMessageData (repository)
 */

/**
 * Converts NotificationMessageEntity to NotificationMessageData
 * 
 * @receiver NotificationMessageEntity from database
 * @return NotificationMessageData for repository/domain layer
 */
fun NotificationMessageEntity.toData(): NotificationMessageData {
    // Every field is copied, including isRead and isRemoved, so read and removed state
    // reaches the data layer.
    return NotificationMessageData(
        id = this.id.toString(),
        userId = this.userId,
        unitId = this.unitId,
        text = this.text,
        notificationName = this.notificationName,
        time = this.time,
        formattedTime = this.formattedTime,
        latitude = this.latitude,
        longitude = this.longitude,
        serverHash = this.serverHash,
        isRead = this.isRead,
        isRemoved = this.isRemoved
    )
}

/**
 * Converts a list of NotificationMessageEntity to a list of NotificationMessageData
 * 
 * @receiver Collection of NotificationMessageEntity
 * @return List of NotificationMessageData
 */
fun Collection<NotificationMessageEntity>.toDataList(): List<NotificationMessageData> {
    // An empty collection gives an empty list. Order follows the collection's iteration order.
    return this.map { it.toData() }
}
