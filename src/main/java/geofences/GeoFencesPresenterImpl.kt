/*
 * Drives the geofence list screen by running injected tasks and passing each result to the view
 * through withView. fold picks the error callback on the left branch and the success callback on
 * the right. Most menu actions first post a geofence_menu analytics event, then call a task or
 * hand off to the Navigator. geoFencesCount is the only state kept here; it is written by
 * successful loads and read by search.
 */
package geofences

import android.content.Context
import app.event.EventSubscriber
import app.event.EventType
import app.gateway.AppSession
import app.geofence.commands.FetchGeoFenceDetailsCommand
import app.geofence.commands.GetAppSettingsTask
import app.geofence.commands.UnlinkGeoFenceTask
import app.geofence.commands.LoadGeoFencesWithVisibilityTask
import app.geofence.commands.SetSessionGeoFenceVisibilityTask
import app.list.bucketLabel
import app.map.CameraPosition2
import app.model.GeoFenceItem
import app.model.GeoFenceMapper
import app.navigation.EventRegistry
import app.navigation.Navigator
import app.notification.geofence.GeoFenceControlParameters
import app.notifications3.NotificationTemplate2
import app.usecase2.AppSettingsFlagTask
import app.usecase2.PostAnalyticsEvent
import app.usecase2.ScreenViewTask
import app.geofence.ui.BaseGeoFencesPresenter
import com.jalberix.wialon.domain.entities.AnalyticsEvent

class GeoFencesPresenterImpl(
    private val navigator: Navigator,
    private val getGeoFences: LoadGeoFencesWithVisibilityTask,
    private val changeGeoFenceVisibility: SetSessionGeoFenceVisibilityTask,
    private val deleteGeoFence: UnlinkGeoFenceTask,
    private val canCrudGeoFences: GetAppSettingsTask,
    private val canCreateGeoFencesNotification: AppSettingsFlagTask,
    private val loadGeoFenceDetails: FetchGeoFenceDetailsCommand,
    private val analyticsPostEvent: PostAnalyticsEvent,
    private val analyticsTrackScreen: ScreenViewTask,
    private val sessionRepository: AppSession,
    subscriber: EventSubscriber
) : EventRegistry<GeoFenceListView>(subscriber), GeoFencesPresenter {

    /**
     * Size of the raw list before grouping, from the last successful load. It stays 0 until then
     * and keeps its old value when a load fails.
     */
    private var geoFencesCount = 0

    /**
     * Refreshes the list, the CRUD permissions and the notification button. Each of the three
     * results is handled on its own, so one failure does not block the other updates.
     */
    private fun loadGeoFences() {
        getGeoFences.execute { result ->
            result.fold(
                fnLeft = {
                    withView { showLoadError() }
                },
                fnRight = { data ->
                    geoFencesCount = data.size
                    withView { showGeoFences(GeoFenceMapper.mapToGroupItems(data)) }
                }
            )
        }
        // If the settings fail to load, the CRUD actions are hidden instead of showing an error.
        canCrudGeoFences.execute { result ->
            result.fold(
                fnLeft = {
                    withView { hideCrudActions() }
                },
                fnRight = { settings ->
                    withView { showCrudAccess(settings) }
                }
            )
        }
        // The button is shown only for a successful true flag; both a failure and a false flag
        // hide it.
        canCreateGeoFencesNotification.execute { result ->
            result.fold(
                fnLeft = {
                    withView { hideNotificationButton() }
                },
                fnRight = { flag ->
                    if (flag as Boolean) {
                        withView { showNotificationButton() }
                    } else {
                        withView { hideNotificationButton() }
                    }
                }
            )
        }
    }

    override fun trackScreenView() {
        analyticsTrackScreen.setScreenName("path_geofences").execute { }
    }

    override fun trackGeoFenceSelected() {
        analyticsPostEvent.withEvent(AnalyticsEvent("geofence_select")).execute { }
    }

    /**
     * When notify is false, an analytics event naming the new visibility is posted and the view is
     * not notified. When notify is true, no event is posted and notifyVisibilityChanged runs on
     * success. Either way, success reloads the whole list.
     */
    override fun setGeoFenceVisibility(item: GeoFenceItem, notify: Boolean, visible: Boolean) {
        if (!notify) {
            val type = if (visible) "MAKE_GEOFENCE_VISIBLE" else "MAKE_GEOFENCE_INVISIBLE"
            analyticsPostEvent.withEvent(AnalyticsEvent("geofence_menu", "type", type)).execute { }
        }
        changeGeoFenceVisibility.configureVisibility(
            item.resourceId, item.id, visible
        ).execute { result ->
            result.fold(
                fnLeft = {
                    withView { showVisibilityError() }
                },
                fnRight = {
                    if (notify) withView { notifyVisibilityChanged(item) }
                    loadGeoFences()
                }
            )
        }
    }

    /**
     * The bucket comes from bucketLabel using the count and the postfix. While geoFencesCount is 0
     * (no successful load yet, or an empty list), nothing is sent.
     */
    override fun search(postfix: String) {
        if (geoFencesCount != 0) {
            val bucket = bucketLabel(geoFencesCount, postfix)
            analyticsPostEvent.withEvent(AnalyticsEvent("search", "geofences", bucket)).execute { }
        }
    }

    override fun showDescription(name: String, description: String?, resourceId: Long, id: Long, editable: Boolean) {
        analyticsPostEvent.withEvent(AnalyticsEvent("geofence_menu", "type", "DESCRIPTION")).execute { }
        // The third argument is true when the description is null or empty.
        navigator.openDescription(name, description, description.isNullOrEmpty(), resourceId, id, editable)
    }

    override fun openGeoFenceEditor(listener: BaseGeoFencesPresenter<*, *, *>, fromMap: Boolean, cameraPosition: CameraPosition2?) {
        navigator.openEntityScreen(listener, null, cameraPosition, fromMap)
    }

    override fun editGeoFence(listener: BaseGeoFencesPresenter<*, *, *>, item: GeoFenceItem, fromMap: Boolean, negate: Boolean) {
        analyticsPostEvent.withEvent(AnalyticsEvent("geofence_menu", "type", "EDIT_GEOFENCE")).execute { }
        // negate is forwarded as canRemove, and no camera position is passed.
        navigator.openEntityScreen(listener, item, null, fromMap, canRemove = negate)
    }

    override fun deleteGeoFence(item: GeoFenceItem) {
        analyticsPostEvent.withEvent(AnalyticsEvent("geofence_menu", "type", "DELETE_GEOFENCE")).execute { }
        // Success only notifies the view of the removal; the list is not reloaded here.
        deleteGeoFence.configureUnlink(item.resourceId, item.id).execute { result ->
            result.fold(
                fnLeft = {
                    withView { showDeleteError() }
                },
                fnRight = {
                    withView { notifyGeoFenceDeleted(item) }
                }
            )
        }
    }

    override fun createNotification(context: Context, geoFence: GeoFenceItem) {
        analyticsPostEvent.withEvent(AnalyticsEvent("geofence_menu", "type", "CREATE_GEOFENCE_NOTIFICATION")).execute { }
        // The template targets this geofence by its resource id and id, with the third GeoFence2
        // argument fixed to false.
        val template = NotificationTemplate2.createGeofenceTemplate(
            context,
            GeoFenceControlParameters.GeoFence2(geoFence.resourceId, geoFence.id, false)
        )
        navigator.openNotificationTemplate(template)
    }

    /**
     * Loads now through runIfNotPending and registers another load for GEOFENCES_UPDATED through
     * subscribeOnce.
     */
    override fun onGeoFencesUpdated(subscribe: Boolean) {
        if (subscribe) {
            val eventType = EventType.GEOFENCES_UPDATED
            runIfNotPending(eventType) { loadGeoFences() }
            subscribeOnce(eventType) { loadGeoFences() }
        } else {
            unsubscribe(EventType.GEOFENCES_UPDATED)
        }
    }

    override fun showGeoFenceDetails(item: GeoFenceItem) {
        // Failures are ignored, so the view gets showDetails only when loading succeeds.
        loadGeoFenceDetails.setArguments(item.resourceId, item.id).execute { result ->
            result.fold(
                fnLeft = { },
                fnRight = { details ->
                    withView { showDetails(details) }
                }
            )
        }
    }
}
