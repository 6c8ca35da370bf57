package com.jalberix.wialon.data.repository.notification

/**
 * One received notification message. A new message is unread and not removed.
 */
data class NotificationMessageData(
    val id: String,
    val userId: Long,
    val unitId: Long,
    val text: String,
    val notificationName: String,
    val time: Long,
    val formattedTime: String?,
    val latitude: Double?,
    val longitude: Double?,
    var serverHash: Int = 0,
    val isRead: Boolean = false,
    val isRemoved: Boolean? = false
)
