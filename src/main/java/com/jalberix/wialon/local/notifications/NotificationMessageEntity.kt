package com.jalberix.wialon.local.notifications

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One received notification. A message is stored once per (time, text, notificationName, unitId,
 * serverHash). A new message is unread and not removed.
 */
@Entity(
    tableName = "notificationMessages",
    indices = [Index(value = ["time", "text", "notificationName", "unitId", "serverHash"], unique = true)]
)
data class NotificationMessageEntity(
    val userId: Long,
    val unitId: Long,
    val text: String,
    val notificationName: String,
    val time: Long,
    val formattedTime: String?,
    val latitude: Double?,
    val longitude: Double?,
    val serverHash: Int,
    val isRead: Boolean = false,
    val isRemoved: Boolean? = false
) {
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0
}
