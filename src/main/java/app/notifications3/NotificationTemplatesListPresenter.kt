/*
 * Presenter for the notification templates list. Attaching a view loads geofences and then their
 * groups, checks whether templates may be edited, and listens for session restores that reload the
 * templates. Template-change events are subscribed only after the first successful load, and each
 * one triggers another load. Each subscription id is kept in a field, where an empty or null value
 * means not subscribed, so repeated calls never register twice. destroy releases the
 * template-change and session subscriptions.
 */
package app.notifications3

import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import app.navigation.EventRegistry
import app.event.EventSubscriber
import app.event.EventType
import app.failure.Failure
import app.geofence.commands.GetAllGeoFencesGroupsTask
import app.geofence.commands.GetAllGeoFencesTask
import app.navigation.Navigator
import app.notification3.toEntities
import app.notification3.toNotificationTemplate
import app.notification3.toNotificationTemplates
import app.notifications4.GetSortedNotificationTemplatesUseCase
import app.notifications4.SaveNotificationTemplatesUseCase
import app.notifications4.UpdateNotificationTemplateUseCase
import app.prefs.ViewState
import app.styleable.Logger2
import app.usecase.Either
import app.usecase2.AppSettingsStateTask
import app.usecase2.PostAnalyticsEvent

/**
 * Deletion goes through SaveNotificationTemplatesUseCase: the templates are passed with
 * setTemplates, then execute runs. Toggling goes through the update use case in the same way.
 */
class NotificationTemplatesListPresenter(
    private val appNavigator: Navigator,
    private val analyticsPostEvent: PostAnalyticsEvent,
    private val eventSubscriber: EventSubscriber,
    private val getNotificationsTemplates: GetSortedNotificationTemplatesUseCase,
    private val enableNotification: UpdateNotificationTemplateUseCase,
    private val getGeoFences: GetAllGeoFencesTask,
    private val canCrudNotification: AppSettingsStateTask,
    private val deleteNotificationTemplates: SaveNotificationTemplatesUseCase,
    private val getGeoFencesGroups: GetAllGeoFencesGroupsTask
) : EventRegistry<NotificationsView>(eventSubscriber), NotificationsPresenter {

    /**
     * Event bus subscription id for template changed events
     */
    private var templatesChangedSubscription = ""
    /**
     * An empty value means not yet subscribed to resource access updates. subscribeResourceAccess
     * checks this.
     */
    private var resourceAccessSubscription = ""
    /**
     * Unlike the other two ids, this one uses null, not an empty string, to mean not subscribed.
     */
    private var sessionRestoredSubscription: String? = null

    override fun attachView(view: NotificationsView) {
        super.attachView(view)
        // Geofences, the permission check and the session listener are each started here, on every
        // attach.
        loadGeoFences()
        checkCrudPermission()
        subscribeSessionRestored()
    }

    override fun loadTemplates() {
        getNotificationsTemplates.execute {
            // On failure the view keeps whatever template list it already shows.
            it.fold({
            }) { templates ->
                withView { it.setTemplates(templates.toEntities()); subscribeTemplatesChanged() }
            }
        }
    }

    override fun onAction(name: String) {
        analyticsPostEvent.withEvent(AnalyticsEvent(name)).execute { }
    }

    /**
     * On success the view is not touched directly here.
     */
    override fun deleteTemplates(templates: List<NotificationTemplate2>) {
        deleteNotificationTemplates.setTemplates(templates.toNotificationTemplates())
            .execute { deleteResult ->
                deleteResult.fold({
                    Logger2.log("Could not delete notification templates")
                }) {
                    // Nothing to do on success
                }
            }
    }

    override fun destroy() {
        super.destroy()
        eventSubscriber.unsubscribe(templatesChangedSubscription)
        // Clearing the id lets a later successful load subscribe again.
        templatesChangedSubscription = ""
        unsubscribeSession()
    }

    override fun toggleTemplateEnabled(template: NotificationTemplate2, enabled: Boolean) {
        // The analytics event is posted before the update and whatever its outcome.
        onAction("notifications_switch")
        enableNotification.setTemplate(template.toNotificationTemplate(), enabled)
            .execute {
                it.fold({
                    Logger2.log("Could not enable notification")
                }) { (isEnabled, id, _) ->
                    withView { view -> view.setTemplateEnabled(id, isEnabled) }
                }
            }
    }

    private fun loadGeoFences() {
        val callback: (Either<Failure, List<GeoFenceDomainEntity>>) -> Unit = {
            it.fold({
                // A geofence failure still goes on to request groups, with an empty geofence list,
                // so the view always receives setGeoFences.
                loadGeoFenceGroups(listOf())
            }) { list ->
                loadGeoFenceGroups(list)
            }
        }
        getGeoFences.execute(callback)
    }

    // Geofences are shown together with their groups; a failed group request still shows the geofences
    private fun loadGeoFenceGroups(geoFences: List<GeoFenceDomainEntity>) {
        getGeoFencesGroups.execute {
            it.fold({
                withView { it.setGeoFences(geoFences, listOf()) }
            }) { groupsList ->
                withView { it.setGeoFences(geoFences, groupsList) }
            }
        }
    }

    private fun subscribeSessionRestored() {
        // Prevents a second listener when attachView runs again.
        if (sessionRestoredSubscription == null) {
            sessionRestoredSubscription = eventSubscriber.subscribe(EventType.SESSION_RESTORED) {
                loadTemplates()
            }
        }
    }

    private fun unsubscribeSession() {
        sessionRestoredSubscription?.let {
            eventSubscriber.unsubscribe(it)
        }
        // Resetting to null allows a fresh subscription on the next attach.
        sessionRestoredSubscription = null
    }

    private fun checkCrudPermission() {
        // Runs on every check, including re-checks triggered by access updates. The empty-id guard
        // keeps this at a single subscription.
        subscribeResourceAccess()

        val callback: (Either<Failure, Any>) -> Unit = {
            it.fold({
                // A failed permission request leaves the list read-only.
                withView { view -> view.setEditable(false) }
            }) { canCrudNotification ->
                withView { view -> view.setEditable(canCrudNotification as Boolean && ViewState.canNavigate) }
            }
        }
        canCrudNotification.execute(callback)
    }

    private fun subscribeTemplatesChanged() {
        // The subscription is made once. Later calls from each reload do nothing while the id is
        // set.
        if (templatesChangedSubscription.isEmpty()) {
            templatesChangedSubscription =
                eventSubscriber.subscribe(EventType.NOTIFICATION_TEMPLATES_CHANGED) {
                    loadTemplates()
                }
        }
    }

    private fun subscribeResourceAccess() {
        if (resourceAccessSubscription.isEmpty()) {
            resourceAccessSubscription =
                eventSubscriber.subscribe(EventType.RESOURCE_ACCESS_UPDATE) {
                    // Each resource access update repeats the permission request and updates the
                    // editable state.
                    checkCrudPermission()
                }
        }
    }
}
