package action

import com.google.gson.JsonArray
import com.jalberix.wialon.data.model.item.MobileAppData
import com.jalberix.wialon.data.repository.notification.NotificationData
import com.jalberix.wialon.data.repository.notification.NotificationMessageData
import com.jalberix.wialon.data.repository.notification.NotificationTemplateDetailed

/**
 * Server-side notification operations. Most calls take the access token or API key as an argument
 * instead of reading it from a session.
 */
interface NotificationService {
    fun loadNotificationsForUnit(unitId: Long, accessToken: String): List<NotificationData>
    fun registerMobileApp(data: MobileAppData, pushTokenHolder: String): MobileAppData
    /**
     * Unlike the other send calls, this one takes no access token.
     */
    fun sendNotificationAsync(template: NotificationData, asType: Boolean, notificationId: String)
    fun cancelNotification(notification: NotificationData, accessToken: String)
    fun buildPayload(payload: JsonArray, message: Long): JsonArray
    fun updateMobileApp(data: MobileAppData, pushTokenHolder: String): MobileAppData
    fun sendNotification(notification: NotificationData, accessToken: String, index: Int, text: String, enabled: Boolean)
    fun sendNotifications(notifications: List<NotificationData>, accessToken: String)
    fun saveTemplate(resourceId: Long, notificationId: Long, template: NotificationTemplateDetailed, accessToken: String, enabled: Boolean)
    fun saveNotification(resourceId: Long, notificationId: Long, notification: NotificationData, accessToken: String, enabled: Boolean)
    /**
     * Returns messages grouped under Int keys. The types argument lists the Int values requested,
     * limited to the timeFrom to timeTo window.
     */
    fun loadMessageCounts(resourceId: Long, notificationId: Long, types: List<Int>, timeFrom: Long, timeTo: Long, count: Int, accessToken: String): Map<Int, List<NotificationMessageData>>
    fun loadTemplatesByIds(id: Long, templateIds: List<Long>, apiKey: String): List<NotificationTemplateDetailed>
}
