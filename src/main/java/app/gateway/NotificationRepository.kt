/*
 * Groups notification persistence and device registration. register, refresh and unregister take
 * the same three string arguments. Templates are listed, saved, updated, enabled, made visible or
 * hidden, and deleted. Messages are read by type, page, unread limit or numeric type. They are
 * removed by ids, by name plus ids, by type, or all at once.
 */
package app.gateway

import com.jalberix.wialon.domain.entities.NotificationMessage
import com.jalberix.wialon.domain.entities.NotificationTemplate

interface NotificationRepository {
    fun registerDevice(appName: String, appId: String, device: String)
    fun refreshDevice(appName: String, appId: String, device: String)
    /**
     * Message ids are (time, unitId) pairs; removeMessages, removeStaleMessages and
     * removeStaleMessagesByName share this shape.
     */
    fun removeMessages(messageIds: List<Pair<Long, Long>>)
    fun getNotificationTemplates(): List<NotificationTemplate>
    fun setTemplateEnabled(template: NotificationTemplate, enabled: Boolean)
    fun getUnreadNotificationNames(): List<String>
    fun setTemplateVisible(template: NotificationTemplate, visible: Boolean)
    /**
     * Adds an Int page to the type string that getMessages takes on its own.
     */
    fun getMessagesPage(type: String, page: Int): List<NotificationMessage>
    fun deleteMessages(type: String)
    fun saveMessage(message: NotificationMessage)
    fun setNotificationsEnabled(enabled: Boolean)
    fun getMessages(type: String): List<NotificationMessage>
    fun removeStaleMessages(messageIds: List<Pair<Long, Long>>)
    fun clearMessages()
    fun markMessagesReadByName(notificationName: String)
    fun isMuted(): Boolean
    /**
     * Returns the resulting NotificationTemplate, unlike setTemplateEnabled, which returns
     * nothing.
     */
    fun updateTemplate(template: NotificationTemplate, enabled: Boolean): NotificationTemplate
    fun removeAllMessages()
    fun unregisterDevice(appName: String, appId: String, device: String)
    fun getSubscribedTypes(): List<String>
    /**
     * Combines the name argument of markMessagesReadByName with the id list shape of
     * removeStaleMessages.
     */
    fun removeStaleMessagesByName(notificationName: String, messageIds: List<Pair<Long, Long>>)
    /**
     * Takes a type string and an Int limit.
     */
    fun getUnreadMessages(type: String, limit: Int): List<NotificationMessage>
    fun saveTemplates(templates: List<NotificationTemplate>)
    /**
     * Here type is a nullable Int, unlike the String type used by the other message queries.
     */
    fun getMessagesByType(type: Int?): List<NotificationMessage>
    fun deleteTemplate(template: NotificationTemplate)
}
