package geofence

import app.model.GeoFenceItem
import app.navigation.LoadingView
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup

/**
 * The geofence editor as its presenter (GeoFenceDetailsPresenter) sees it.
 */
interface GeoFenceView : LoadingView {
    /** The loaded geofence, with the groups it belongs to. */
    fun showGeoFence(geoFence: GeoFenceDetails)

    /** Loading the geofence failed. */
    fun showLoadError()

    /** The groups of the geofence's resource. */
    fun showGroups(groups: List<GeoFencesGroup>)

    /** The address found at the point last selected. */
    fun showAddress(address: String)

    /** The measure system of the geofence's resource (0 metric). */
    fun showMeasureSystem(measure: Int)

    /** A new geofence was created and made visible. */
    fun showCreated(geoFence: GeoFenceItem, notifyList: Boolean)

    /** The edited geofence was saved. */
    fun showSaved(geoFence: GeoFenceItem, notifyList: Boolean)

    /** Creating or saving the geofence failed. */
    fun showSaveFailed(notifyList: Boolean)

    /** The copy of a geofence was saved. */
    fun showCopied(geoFence: GeoFenceItem)

    /** Copying the geofence failed. */
    fun showCopyFailed()
}
