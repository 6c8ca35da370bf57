/*
 * Contract for the geofence list presenter: it binds a GeoFenceListView through BasePresenter2,
 * reacts to updates as an UpdateEventListener, and offers list, search, analytics and per-item
 * menu actions.
 */
package geofences

import android.content.Context
import app.geofence.ui.BaseGeoFencesPresenter
import app.map.CameraPosition2
import app.model.GeoFenceItem
import app.mvp.BasePresenter2
import app.navigation.UpdateEventListener

interface GeoFencesPresenter : BasePresenter2<GeoFenceListView>, UpdateEventListener {

    fun openGeoFenceEditor(listener: BaseGeoFencesPresenter<*, *, *>, fromMap: Boolean, cameraPosition: CameraPosition2?)

    fun trackGeoFenceSelected()

    /**
     * With the defaults, a call makes the geofence visible and notifies the view instead of
     * posting a menu analytics event.
     */
    fun setGeoFenceVisibility(item: GeoFenceItem, notify: Boolean = true, visible: Boolean = true)

    fun search(postfix: String)

    fun showDescription(name: String, description: String?, resourceId: Long, id: Long, editable: Boolean)

    fun editGeoFence(listener: BaseGeoFencesPresenter<*, *, *>, item: GeoFenceItem, fromMap: Boolean, negate: Boolean = false)

    fun deleteGeoFence(item: GeoFenceItem)

    fun createNotification(context: Context, geoFence: GeoFenceItem)

    /**
     * true subscribes to geofence updates and false unsubscribes.
     */
    fun onGeoFencesUpdated(subscribe: Boolean)

    fun showGeoFenceDetails(item: GeoFenceItem)
}
