/*
 * Declares what the templates screen asks of its presenter: load the list, switch one template on
 * or off, and delete templates.
 */
package app.notifications3

import app.mvp.BasePresenter2
import app.navigation.UpdateEventListener

interface NotificationsPresenter : BasePresenter2<NotificationsView>, UpdateEventListener {
    fun loadTemplates()
    fun toggleTemplateEnabled(template: NotificationTemplate2, enable: Boolean)
    fun deleteTemplates(templates: List<NotificationTemplate2>)
}
