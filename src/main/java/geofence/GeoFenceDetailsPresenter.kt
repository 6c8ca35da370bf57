/*
 * Backs the geofence details screen. It loads details, groups, the measure system and the address
 * for a tapped point, and it creates, edits and copies geofences. It also opens notification and
 * visibility screens and posts analytics. Each operation sets up a command or task, executes it,
 * and folds the Either result into calls made through withView. Most failures are dropped or shown
 * as one error call. The only state is the last group list shown, which stops the same groups from
 * being pushed twice when unit updates trigger reloads.
 */
package geofence

import android.content.Context
import app.event.EventSubscriber
import app.event.EventType
import app.geofence.commands.CreateGeoFenceTask
import app.geofence.commands.FetchGeoFenceDetailsCommand
import app.geofence.commands.GetGeoFencesGroupTask
import app.geofence.commands.SaveGeoFenceCommand
import app.geofence.commands.SetSessionGeoFenceVisibilityTask
import app.geofence.commands.UpdateGeoFenceTask
import app.model.GeoFenceItem
import app.model.GeoFenceMapper
import app.navigation.EventRegistry
import app.navigation.Navigator
import app.notification.geofence.GeoFenceControlParameters
import app.notifications3.NotificationTemplate2
import com.bluelinelabs.conductor.Controller
import app.usecase2.GetSessionValue
import app.usecase2.GisLookupTask
import app.usecase2.PostAnalyticsEvent
import app.usecase2.ScreenViewTask
import app.usecase2.SessionLookupTask
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.entities.geofences.GeoFencePoint
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup

class GeoFenceDetailsPresenter(
        private val navigator: Navigator,
        private val loadGeoFenceDetails: FetchGeoFenceDetailsCommand,
        private val getGeofenceGroupsForResource: GetGeoFencesGroupTask,
        private val updateGeoFence: SaveGeoFenceCommand,
        private val createGeoFence: CreateGeoFenceTask,
        private val resolveAddress: GisLookupTask,
        private val getResourceMeasure: SessionLookupTask,
        private val getCurrentResourceMeasure: GetSessionValue,
        private val changeGeoFenceVisibility: SetSessionGeoFenceVisibilityTask,
        private val analyticsPostEvent: PostAnalyticsEvent,
        private val analyticsTrackScreen: ScreenViewTask,
        private val subscriber: EventSubscriber,
        private val copyGeoFence: UpdateGeoFenceTask
):
        EventRegistry<GeoFenceView>(subscriber),
        GeoFencePresenter{

    /**
     * Holds the last group list sent to the view. It is null until the first successful load and
     * is compared with != (equals), so an equal list fetched again is not shown a second time.
     */
    private var cachedGeofencesGroups: List<GeoFencesGroup>? = null

    /**
     * The analytics post runs before the copy and its result is ignored through an empty callback.
     * The copied entity is mapped to a GeoFenceItem for the view.
     */
    override fun saveCopy(geoFence: GeoFenceDetails) {
        analyticsPostEvent.withEvent(AnalyticsEvent("geofence_menu", "type", "COPY_GEOFENCE"))
                .execute { }

        copyGeoFence.configureGeoFence(geoFence)
                .execute { either ->
                    either.fold(fnLeft = { withView { it.showCopyFailed() } }, fnRight = { geofence: GeoFenceDomainEntity ->
                        withView { it.showCopied(GeoFenceMapper.toGeoFenceItem(geofence)) }
                    })
                }
    }

    override fun loadGroups(resourceId: Long?) {
        // Registers a UNIT_UPDATE handler that repeats this whole load, and that repeat registers
        // again. Group changes on the unit side therefore keep reloading the list for the same
        // resourceId.
        subscribeOnce(EventType.UNIT_UPDATE) { loadGroups(resourceId) }
        // A failed fetch is ignored and the view keeps the groups it already shows. For example,
        // on the first success the cache is null, so any list counts as different and is shown.
        getGeofenceGroupsForResource.withGroupId(resourceId)
                .execute { either ->
                    either.fold(fnLeft = {}, fnRight = {

                        if (cachedGeofencesGroups != it) {
                            withView { view -> view.showGroups(it) }
                            cachedGeofencesGroups = it
                        }
                    })

                }
    }

    /**
     * A failed lookup shows nothing. A successful result is cast to String, so any other result
     * type would throw here.
     */
    override fun onPointSelected(lat: Double, lon: Double) {
        resolveAddress.setCoordinates(lat, lon)
                .execute { either ->
                    either.fold(fnLeft = {}, fnRight = { address ->
                        withView { it.showAddress(address as String) }
                    })
                }
    }

    /**
     * With a resource id, the measure system of that resource is requested. With null, the value
     * for the current session is used.
     */
    override fun loadMeasureSystem(resourceId: Long?) {
        if (resourceId != null) {
            getResourceMeasure.setTargetId(resourceId)
                    .execute { at ->
                        at.fold(fnLeft = {}, fnRight = { i -> withView { it.showMeasureSystem(i as Int) } })
                    }
        } else {
            getCurrentResourceMeasure.execute { at ->
                at.fold(fnLeft = {}, fnRight = { i: Int -> withView { it.showMeasureSystem(i) } })
            }
        }
    }

    /**
     * type must be non-null, because type!! throws before any task runs. The view is told the
     * geofence was created only after it has also been made visible in the session. If that
     * visibility step fails, the view gets showSaveFailed even though the geofence exists.
     */
    override fun createGeoFence(currentName: String, currentDescription: String, minVisibleZoom: Int, maxVisibleZoom: Int, type: Int?, point: GeoFencePoint, notifyList: Boolean, groupsForGeofence: List<GeoFencesGroup>?) {
        createGeoFence.configureNewGeoFence(currentName, currentDescription, minVisibleZoom, maxVisibleZoom, type!!, point, groupsForGeofence)
                .execute { either ->
                    either.fold(fnLeft = { withView { it.showSaveFailed(notifyList) } }, fnRight = { geofence: GeoFenceDomainEntity ->
                        withView { geoFenceDetailsView ->
                            changeGeoFenceVisibility.configureVisibility(geofence.resourceId, geofence.id, true)
                                    .execute { at ->
                                        // both results go to the view that was current when the geofence was created
                                        at.fold(fnLeft = { withView { geoFenceDetailsView.showSaveFailed(notifyList) } }, fnRight = { geoFenceDetailsView.showCreated(GeoFenceMapper.toGeoFenceItem(geofence), notifyList) })
                                    }
                        }
                    })
                }
    }

    override fun updateGeoFence(geoFence: GeoFenceDetails, name: String?, description: String?,
                                minZoomLevel: Int?, maxZoomLevel: Int?, type: Int,
                                fenceImage: String?, color: Int?, geoFencePoint: GeoFencePoint?, notifyList: Boolean, groupsForGeofence: List<GeoFencesGroup>?) {
        // Builds the edited copy field by field. Each null argument keeps the existing value, so
        // name = null with description = "x" keeps the old name and stores "x".
        val editedGeofence = GeoFenceDetails(
                geoFence.resourceId,
                geoFence.geoFenceId,
                name ?: geoFence.name,
                color ?: geoFence.color,
                null,
                minZoomLevel ?: geoFence.minVisibleZoom,
                maxZoomLevel ?: geoFence.maxVisibleZoom,
                null,
                description ?: geoFence.description,
                groupsForGeofence)
        // A new point replaces all points with a one-item list. Without one, all existing points
        // are copied.
        val points = ArrayList<GeoFencePoint>()
        if (geoFencePoint != null) {
            points.add(geoFencePoint)
        } else {
            points.addAll(geoFence.points)
        }
        editedGeofence.points = points.toList()
        editedGeofence.wParam = geoFence.wParam
        editedGeofence.type = type
        // A null image becomes an empty icon string instead of keeping the old icon.
        editedGeofence.icon = fenceImage ?: ""

        updateGeoFence.setGeoFence(editedGeofence)
                .execute { either ->
                    either.fold(fnLeft = {
                        withView { it.showSaveFailed(notifyList) }
                    }, fnRight = { geofence: GeoFenceDomainEntity -> withView { it.showSaved(GeoFenceMapper.toGeoFenceItem(geofence), notifyList) } })
                }
    }

    /**
     * Builds a notification template for this one geofence by its resource and id, then opens it.
     * The analytics post runs first and its result is ignored.
     */
    override fun createNotification(context: Context, geoFence: GeoFenceItem) {
        analyticsPostEvent.withEvent(AnalyticsEvent("geofence_menu", "type", "CREATE_GEOFENCE_NOTIFICATION"))
                .execute { }

        // The notification is for this single geofence, not for a group.
        val template = NotificationTemplate2.createGeofenceTemplate(
                context,
                GeoFenceControlParameters.GeoFence2(resourceId = geoFence.resourceId, id = geoFence.id, isGeoFenceGroup = false))

        navigator.openNotificationTemplate(template)
    }


    /**
     * Opens the range screen with the current zoom bounds and passes the listener, which must be a
     * Controller that also implements VisibilityRangeListener. A screen view is tracked after
     * that.
     */
    override fun <T> showVisibilityDialog(minZoomLevel: Int, maxZoomLevel: Int, listener: T)
            where T : Controller,
                  T : VisibilityRangeFragment.VisibilityRangeListener {
        navigator.openListenerScreen(minZoomLevel, maxZoomLevel, listener)
        analyticsTrackScreen.setScreenName("path_geofences_visibility")
                .execute { at -> }
    }

    /**
     * Posts an analytics event named only by the given action name, and ignores the result.
     */
    override fun onAction(name: String) {
        analyticsPostEvent.withEvent(AnalyticsEvent(name))
                .execute { }
    }

    /**
     * Loads the details, then fetches the resource's groups and attaches them to the geofence
     * before showing it. If the group fetch fails, the geofence is still shown without groups
     * attached. This fetch does not touch cachedGeofencesGroups.
     */
    override fun loadGeoFence(item: GeoFenceItem) {
        loadGeoFenceDetails.setArguments(item.resourceId, item.id, true)
                .execute { either ->
                    either.fold(fnLeft = {
                        withView {
                            // On failure the view shows the load error, and no geofence is
                            // shown.
                            it.showLoadError()
                        }
                    }, fnRight = { geofence ->
                        withView { view ->
                            var mSelectedGroupList: List<GeoFencesGroup>? = null
                            // Runs inside the outer withView block, so the group fetch starts only
                            // when a view was present once the details arrived. The inner
                            // callbacks then show the geofence through whichever view is current
                            // at that time.
                            getGeofenceGroupsForResource.withGroupId(item.resourceId)
                                    .execute { either ->
                                        either.fold(fnLeft = {
                                            withView { current -> current.showGeoFence(geofence) }
                                        }, fnRight = {
                                            mSelectedGroupList = it
                                            geofence.groupsForThisGeofence = mSelectedGroupList
                                            withView { current -> current.showGeoFence(geofence) }
                                        })
                                    }
                        }
                    })
                }
    }
}
