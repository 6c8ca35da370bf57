package app.gateway

import com.jalberix.wialon.domain.entities.NotificationMessage
import com.jalberix.wialon.domain.entities.NotificationTemplate

interface NotificationRepository {
    fun sendNotification(target: String, title: String, text: String)
    fun showNotification(target: String, title: String, text: String)
    /**
     * Unit filters are lists of Long pairs; addUnitFilters, setUnitFilters and setFilters share
     * this shape.
     */
    fun addUnitFilters(filters: List<Pair<Long, Long>>)
    fun getNotificationTemplates(): List<NotificationTemplate>
    fun setTemplateEnabled(template: NotificationTemplate, enabled: Boolean)
    fun getRecipients(): List<String>
    fun setTemplateVisible(template: NotificationTemplate, visible: Boolean)
    fun getMessagesPage(type: String, page: Int): List<NotificationMessage>
    fun deleteMessages(type: String)
    fun markMessageRead(message: NotificationMessage)
    fun setNotificationsEnabled(enabled: Boolean)
    fun getMessages(type: String): List<NotificationMessage>
    fun setUnitFilters(filters: List<Pair<Long, Long>>)
    fun clearMessages()
    fun removeRecipient(recipient: String)
    fun isMuted(): Boolean
    /**
     * updateTemplate returns a template, while setTemplateEnabled and setTemplateVisible return
     * nothing.
     */
    fun updateTemplate(template: NotificationTemplate, enabled: Boolean): NotificationTemplate
    fun resetTemplates()
    fun sendTestNotification(target: String, title: String, text: String)
    fun getSubscribedTypes(): List<String>
    fun setFilters(type: String, filters: List<Pair<Long, Long>>)
    /**
     * limit is a plain Int, so callers must supply it on every call.
     */
    fun getUnreadMessages(type: String, limit: Int): List<NotificationMessage>
    fun saveTemplates(templates: List<NotificationTemplate>)
    /**
     * type here is a nullable Int, unlike the String type of the other message queries, so null is
     * accepted.
     */
    fun getMessagesByType(type: Int?): List<NotificationMessage>
    fun deleteTemplate(template: NotificationTemplate)
}
