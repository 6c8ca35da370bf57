package app.notification5

import com.jalberix.wialon.data.repository.notification.NotificationMessageData
import com.jalberix.wialon.local.notifications.NotificationMessageEntity

/**
 * Extension functions for mapping between NotificationMessageData (repository) and NotificationMessageEntity (database)
 */

/**
 * Converts NotificationMessageData to NotificationMessageEntity
 * 
 * @receiver NotificationMessageData from repository/domain layer
 * @return NotificationMessageEntity for database storage
 */
fun NotificationMessageData.toEntity(): NotificationMessageEntity {
    // The data's id, isRead and isRemoved are not passed on. A round trip through toEntity and
    // toData therefore loses the read and removed state.
    return NotificationMessageEntity(
        userId = this.userId,
        unitId = this.unitId,
        text = this.text,
        notificationName = this.notificationName,
        time = this.time,
        formattedTime = this.formattedTime,
        latitude = this.latitude,
        longitude = this.longitude,
        serverHash = this.serverHash
        // isRead and isRemoved keep the entity's default values
    )
}

/**
 * Converts a list of NotificationMessageData to a list of NotificationMessageEntity
 * 
 * @receiver Collection of NotificationMessageData
 * @return List of NotificationMessageEntity
 */
fun Collection<NotificationMessageData>.toEntityList(): List<NotificationMessageEntity> {
    // An empty collection gives an empty list, and the entities keep the source order.
    return this.map { it.toEntity() }
}
