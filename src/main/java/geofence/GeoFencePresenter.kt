package geofence

import android.content.Context
import app.mvp.BasePresenter2
import app.model.GeoFenceItem
import app.navigation.UpdateEventListener
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.domain.entities.geofences.GeoFencePoint
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup

/**
 * The geofence editor's presenter: loads a geofence and its groups, creates or saves it, and opens
 * the visibility range and notification screens.
 */
interface GeoFencePresenter : BasePresenter2<GeoFenceView>, UpdateEventListener {

    /** Loads the geofence of the item for editing. */
    fun loadGeoFence(item: GeoFenceItem)

    /** Loads the groups of the resource. */
    fun loadGroups(resourceId: Long?)

    /** Loads the measure system of the resource, or of the session when null. */
    fun loadMeasureSystem(resourceId: Long?)

    /** Looks up the address at a point. */
    fun onPointSelected(lat: Double, lon: Double)

    fun createGeoFence(currentName: String, currentDescription: String, minVisibleZoom: Int, maxVisibleZoom: Int,
                       type: Int?, point: GeoFencePoint, notifyList: Boolean,
                       groupsForGeofence: List<GeoFencesGroup>?)

    /** Null arguments keep the geofence's own values. */
    fun updateGeoFence(geoFence: GeoFenceDetails, name: String?, description: String?,
                       minZoomLevel: Int?, maxZoomLevel: Int?, type: Int,
                       fenceImage: String?, color: Int?, geoFencePoint: GeoFencePoint?,
                       notifyList: Boolean, groupsForGeofence: List<GeoFencesGroup>?)

    /** Saves a copy of the geofence. */
    fun saveCopy(geoFence: GeoFenceDetails)

    /** Opens a new notification for the geofence. */
    fun createNotification(context: Context, geoFence: GeoFenceItem)

    fun <T> showVisibilityDialog(minZoomLevel: Int, maxZoomLevel: Int, listener: T)
            where T : Controller,
                  T : VisibilityRangeFragment.VisibilityRangeListener
}
