/*
 * Callbacks the geofence list presenter uses to push the grouped list, details, errors, and CRUD
 * or notification button visibility to the screen. scrollToPosition is called by
 * GeoFenceListState.
 */
package geofences

import app.model.GeoFenceItem
import app.navigation.LoadingView
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails

interface GeoFenceListView : LoadingView {

    fun scrollToPosition(position: Int)

    fun hideNotificationButton()

    fun showDeleteError()

    fun showGeoFences(geoFences: List<GeoFenceItem>)

    fun showVisibilityError()

    fun showLoadError()

    fun hideCrudActions()

    fun showDetails(geoFence: GeoFenceDetails)

    fun notifyVisibilityChanged(geoFence: GeoFenceItem)

    fun notifyGeoFenceDeleted(geoFence: GeoFenceItem)

    fun showCrudAccess(mapAppSettings: Map<Long, Boolean>)

    fun showNotificationButton()
}
