/*
 * Presents geofence groups and single geofences for a GeoFencesGroupsView. Each user action from
 * GeoFencesGroupActions posts an analytics event. It then either navigates through the Navigator
 * or runs a task whose fold callback updates the view through runOnView. The second branch of a
 * visibility change, and activation of the screen, lead into reloadGeoFences, which refreshes the
 * group list, the access flag and the notification flag. The only mutable state is geoFencesCount:
 * the reload writes it and search reads it, so search events are posted only after a load has
 * delivered a non-empty group list.
 */
package app.geofence.group

import android.content.Context
import app.event.EventSubscriber
import app.event.EventType
import app.gateway.AppSession
import app.geofence.commands.FetchGeoFenceDetailsCommand
import app.geofence.commands.GetAppSettingsTask
import app.geofence.commands.UnlinkGeoFenceTask
import app.geofence.commands.LoadGeoFencesGroupsWithVisibilityTask
import app.geofence.commands.SetSessionGeoFencesGroupVisibilityTask
import app.geofence.commands.UnlinkGeoFenceZonesTask
import app.geofence.ui.BaseGeoFencesPresenter
import app.list.bucketLabel
import app.map.CameraPosition2
import app.model.GeoFenceItem
import app.navigation.EventRegistry
import app.navigation.Navigator
import app.notification.geofence.GeoFenceControlParameters
import app.notifications3.NotificationTemplate2
import app.usecase2.AppSettingsFlagTask
import app.usecase2.PostAnalyticsEvent
import app.usecase2.ScreenViewTask
import com.jalberix.wialon.domain.entities.AnalyticsEvent

class GeoFencesPresenter(
    private val navigator: Navigator,
    private val getGeoFencesGroups: LoadGeoFencesGroupsWithVisibilityTask,
    private val changeGeoFencesGroupVisibility: SetSessionGeoFencesGroupVisibilityTask,
    private val deleteGeoFence: UnlinkGeoFenceTask,
    private val deleteGeoFencesGroup: UnlinkGeoFenceZonesTask,
    private val canCrudGeoFences: GetAppSettingsTask,
    private val canCreateGeoFencesNotification: AppSettingsFlagTask,
    private val loadGeoFenceDetails: FetchGeoFenceDetailsCommand,
    private val analyticsPostEvent: PostAnalyticsEvent,
    private val analyticsTrackScreen: ScreenViewTask,
    subscriber: EventSubscriber,
    private val sessionRepository: AppSession
) : EventRegistry<GeoFencesGroupsView>(subscriber), GeoFencesGroupActions {
    /**
     * Size of the group list from the last reload that reached its value branch; it stays 0 until
     * then and is the only gate checked in search.
     */
    private var geoFencesCount: Int = 0

    override fun trackScreenView() {
        analyticsTrackScreen
            .setScreenName("path_geofences")
            .execute {}
    }

    override fun openGeoFenceEditor(listener: BaseGeoFencesPresenter<*, *, *>, animated: Boolean, cameraPosition: CameraPosition2?) {
        navigator.openTabScreen(listener, null, cameraPosition, animated)
    }

    /**
     * Unlinks the group together with its children, passing the group id as zoneId and every child
     * id in zonesId. The first fold branch hides the empty state and the second reopens the group
     * editor for the same item.
     */
    override fun deleteGroup(item: GeoFencesGroupModel) {
        analyticsPostEvent
            .withEvent(AnalyticsEvent("geofences_group_menu", "type", "DELETE"))
            .execute {}

        deleteGeoFencesGroup
            .configureUnlink(
                resourceId = item.resourceId,
                zoneId = item.id,
                zonesId = item.children.map { it.id }
            )
            .execute {
                it.fold({
                    runOnView { it.hideEmpty() }
                }, {
                    runOnView { it.showGroupEditor(item) }
                })
            }
    }

    override fun trackGeoFenceSelected() {
        analyticsPostEvent
            .withEvent(AnalyticsEvent("geofence_select"))
            .execute {}
    }

    /**
     * Builds a geofence notification template for the whole group (isGeoFenceGroup = true) from
     * the group's resource and id, then opens it; openNotificationSettings does the same for one
     * geofence with the flag set to false.
     */
    override fun createNotification(context: Context, geoFencesGroup: GeoFencesGroupModel) {
        analyticsPostEvent
            .withEvent(AnalyticsEvent("geofences_group_menu", "type", "CREATE_NOTIFICATION"))
            .execute {}

        val template = NotificationTemplate2.createGeofenceTemplate(
            context,
            GeoFenceControlParameters.GeoFence2(
                resourceId = geoFencesGroup.resourceId,
                id = geoFencesGroup.id,
                isGeoFenceGroup = true
            )
        )
        navigator.openNotificationTemplate(template)
    }

    /**
     * Sets visibility for one geofence by passing its id as a single-element list to the same task
     * that groups use. The analytics event is posted only when fromUser is false. For example,
     * visible = true with fromUser = true posts nothing, applies the change, and on the second
     * branch shows the geofence and reloads.
     */
    override fun makeGeoFenceVisible(item: GeoFenceItem, fromUser: Boolean, visible: Boolean) {
        if (!fromUser) {
            analyticsPostEvent
                .withEvent(AnalyticsEvent("geofence_menu",
                    "type",
                    if (visible) "MAKE_GEOFENCE_VISIBLE" else "MAKE_GEOFENCE_INVISIBLE"))
                .execute {}
        }

        changeGeoFencesGroupVisibility
            .configureGroupVisibility(item.resourceId, listOf(item.id), visible)
            .execute { result ->
                result.fold(
                    {
                        runOnView { it.showLoading() }
                    },
                    {
                        if (fromUser) runOnView { it.showGeoFence(item) }
                        reloadGeoFences()
                    }
                )
            }
    }

    override fun showDescription(
        name: String,
        description: String?,
        resourceId: Long,
        id: Long,
        editable: Boolean,
        isGroup: Boolean
    ) {
        analyticsPostEvent
            .withEvent(AnalyticsEvent("geofences_group_menu", "type", "DESCRIPTION"))
            .execute {}

        // showCreateButton is true exactly when description is null or empty, so both null and ""
        // offer creation; editable is forwarded as isZone and isGroup as isBorder.
        navigator.openNotificationDetails(
            name = name,
            description = description,
            showCreateButton = description.isNullOrEmpty(),
            resId = resourceId,
            geoFenceId = id,
            isZone = editable,
            isBorder = isGroup
        )
    }

    override fun search(postfix: String) {
        // Nothing is posted while geoFencesCount is 0, that is, before any reload has delivered
        // groups or when the last one delivered none; otherwise the label is built by bucketLabel
        // from the count and postfix.
        if (geoFencesCount != 0) {
            analyticsPostEvent
                .withEvent(AnalyticsEvent("search", "geofencegroups", bucketLabel(geoFencesCount, postfix)))
                .execute {}
        }
    }

    override fun editGeoFence(
        listener: BaseGeoFencesPresenter<*, *, *>,
        item: GeoFenceItem,
        isVisible: Boolean,
        isBorder: Boolean
    ) {
        analyticsPostEvent
            .withEvent(AnalyticsEvent("geofence_menu", "type", "EDIT_GEOFENCE"))
            .execute {}
        // isBorder is forwarded as canRemove, and no camera position is passed.
        navigator.openEntityScreen(listener, item, null, isVisible, canRemove = isBorder)
    }

    /**
     * Toggles the whole group: the target visibility is the inverse of item.isVisible and is
     * applied to the child ids, not to the group id. For example, isVisible = false gives the
     * label MAKE_VISIBLE and visibility = true. Analytics is posted only when fromUser is false.
     */
    override fun setGroupVisible(item: GeoFencesGroupModel, fromUser: Boolean) {
        if (!fromUser) {
            analyticsPostEvent
                .withEvent(
                    AnalyticsEvent(
                        "geofences_group_menu",
                        "type",
                        if (!item.isVisible) "MAKE_VISIBLE" else "MAKE_INVISIBLE"
                    )
                )
                .execute {}
        }

        changeGeoFencesGroupVisibility
            .configureGroupVisibility(
                resourceId = item.resourceId,
                zoneId = item.children.map { it.id },
                visibility = !item.isVisible
            )
            .execute {
                it.fold(
                    {
                        runOnView { it.showLoading() }
                    },
                    {
                        if (fromUser) runOnView { it.updateGroup(item) }
                        reloadGeoFences()
                    }
                )
            }
    }

    override fun openNotificationSettings(context: Context, geoFence: GeoFenceItem) {
        analyticsPostEvent
            .withEvent(AnalyticsEvent("geofence_menu", "type", "CREATE_GEOFENCE_NOTIFICATION"))
            .execute {}

        val template = NotificationTemplate2.createGeofenceTemplate(
            context,
            GeoFenceControlParameters.GeoFence2(
                resourceId = geoFence.resourceId,
                id = geoFence.id,
                isGeoFenceGroup = false
            )
        )
        navigator.openNotificationTemplate(template)
    }

    /**
     * On activation the reload is handed to runIfNotPending keyed on GEOFENCES_UPDATED; on
     * deactivation the GEOFENCES_UPDATED subscription is removed.
     */
    override fun setActive(active: Boolean) {
        if (active) {
            runIfNotPending(EventType.GEOFENCES_UPDATED) {
                reloadGeoFences()
            }
            // Also reloads on the next GEOFENCES_UPDATED event, so edits made elsewhere show up
            // while the screen is active.
            subscribeOnce(EventType.GEOFENCES_UPDATED) {
                reloadGeoFences()
            }
        } else {
            unsubscribe(EventType.GEOFENCES_UPDATED)
        }
    }

    /**
     * Loads full details for one geofence; the value branch shows them and the other branch only
     * hides the loading indicator.
     */
    override fun loadGeoFenceDetails(item: GeoFenceItem) {
        loadGeoFenceDetails
            .setArguments(item.resourceId, item.id)
            .execute {
                it.fold(
                    {
                        runOnView { it.hideLoading() }
                    },
                    { geoFence ->
                        runOnView { it.showGeoFenceDetails(geoFence) }
                    }
                )
            }
    }

    /**
     * Opens the same tab screen as openGeoFenceEditor, but passes the group as the item, with no
     * camera position and no animated flag.
     */
    override fun addGeoFenceToGroup(listener: BaseGeoFencesPresenter<*, *, *>, item: GeoFencesGroupModel, isVisible: Boolean) {
        analyticsPostEvent
            .withEvent(AnalyticsEvent("geofences_group_menu", "type", "EDIT"))
            .execute {}
        navigator.openTabScreen(listener, item, null, isVisible)
    }

    /**
     * Unlinks a single geofence by resource and id; the first branch hides the empty state and the
     * second shows the geofence menu for the item.
     */
    override fun deleteGeoFence(item: GeoFenceItem) {
        analyticsPostEvent
            .withEvent(AnalyticsEvent("geofence_menu", "type", "DELETE_GEOFENCE"))
            .execute {}

        deleteGeoFence
            .configureUnlink(item.resourceId, item.id)
            .execute {
                it.fold(
                    {
                        runOnView { it.hideEmpty() }
                    },
                    {
                        runOnView { it.showGeoFenceMenu(item) }
                    }
                )
            }
    }

    /**
     * Starts three independent tasks back to back, and each updates the view from its own
     * callback. None of them reads another's result, and the code imposes no order on when their
     * callbacks arrive.
     */
    private fun reloadGeoFences() {
        getGeoFencesGroups
            .execute {
                // The count is stored before the view gets the mapped models; on the first branch
                // only the loading indicator is hidden and the previous count is kept.
                it.fold(
                    {
                        runOnView { it.hideLoading() }
                    },
                    { geoFencesGroups ->
                        geoFencesCount = geoFencesGroups.size
                        runOnView { it.showGroups(geoFencesGroups.mapToModels()) }
                    }
                )
            }

        canCrudGeoFences
            .execute {
                it.fold(
                    {
                        runOnView { it.showError() }
                    },
                    { access ->
                        runOnView { it.showVisibility(access) }
                    }
                )
            }

        canCreateGeoFencesNotification
            .execute {
                // The value is cast with as Boolean, which throws if it is not a Boolean; true
                // hides the groups, while false and the first branch both call showEmpty4.
                it.fold(
                    {
                        runOnView { it.showEmpty4() }
                    },
                    { canCreate ->
                        if (canCreate as Boolean) {
                            runOnView { it.hideGroups() }
                        } else {
                            runOnView { it.showEmpty4() }
                        }
                    }
                )
            }
    }
}
