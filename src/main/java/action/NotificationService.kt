/*
 * Declares the notification operations the app expects from a backend: loading notifications and
 * message counts, registering and updating a mobile app record, and sending, cancelling and saving
 * notifications and their templates. Most calls take a timeZoneId string. The template calls take
 * an access token or API key string instead. No shared state or call order is set here; it all
 * rests with implementations.
 */
package action

import com.google.gson.JsonArray
import com.jalberix.wialon.data.model.item.MobileAppData
import com.jalberix.wialon.data.repository.notification.NotificationData
import com.jalberix.wialon.data.repository.notification.NotificationMessageData
import com.jalberix.wialon.data.repository.notification.NotificationTemplateDetailed

interface NotificationService {
    /**
     * Notifications are requested for one user id within the session identified by sid.
     */
    fun loadNotificationsForUnit(userId: Long, sid: String): List<NotificationData>
    fun registerMobileApp(mobileApp: MobileAppData, timeZoneId: String): MobileAppData
    /**
     * Unlike sendNotification, this variant takes only a non-timed flag, with no theme, sort order
     * or visibility.
     */
    fun sendNotificationAsync(notificationData: NotificationData, isNonTimed: Boolean, timeZoneId: String)
    fun cancelNotification(notificationData: NotificationData, timeZoneId: String)
    fun buildPayload(payload: JsonArray, userId: Long): JsonArray
    fun updateMobileApp(mobileAppData: MobileAppData, timeZoneId: String): MobileAppData
    fun sendNotification(notificationData: NotificationData, theme: String, sortOrder: Int, timeZoneId: String, isVisible: Boolean)
    fun sendNotifications(notificationsData: List<NotificationData>, timeZoneId: String)
    /**
     * The template is saved under both a resource id and a notification id, with an enabled flag.
     */
    fun saveTemplate(resourceId: Long, notificationId: Long, template: NotificationTemplateDetailed, accessToken: String, enabled: Boolean)
    fun saveNotification(userId: Long, loggedInUserId: Long, notificationData: NotificationData, timeZoneId: String, isEnabled: Boolean)
    /**
     * Returns messages grouped under Int keys. The ids argument lists the Int values requested,
     * limited to the fromTime to toTime window.
     */
    fun loadMessageCounts(user: Long, loggedInUserId: Long, ids: List<Int>, fromTime: Long, toTime: Long, messageLimit: Int, timeZoneId: String): Map<Int, List<NotificationMessageData>>
    /**
     * Templates are fetched by a list of ids under one owning id, authorised by the given key.
     */
    fun loadTemplatesByIds(id: Long, templateIds: List<Long>, apiKey: String): List<NotificationTemplateDetailed>
}
