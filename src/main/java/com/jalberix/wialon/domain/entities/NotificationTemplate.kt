/*
 * Describes a notification template; only id, name, text and conditions are fixed after
 * construction, and userMeasureSistem defaults to 1.
 */
package com.jalberix.wialon.domain.entities

data class NotificationTemplate(
    val id: Long,
    val name: String?,
    val text: String?,
    var flags: Int,
    var items: List<Item>,
    var actions: String,
    var controlType: NotificationType?,
    var resourceId: Long,
    var controlParameters: String,
    var userMeasureSistem: Int = 1,
    var expression: String?,
    val conditions: String?
)
