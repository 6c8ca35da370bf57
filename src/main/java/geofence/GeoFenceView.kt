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
    fun hideLoading()

    /** The groups of the geofence's resource. */
    fun showGroups(groups: List<GeoFencesGroup>)

    /** The address found at the point last selected. */
    fun showError(address: String)

    /** The measure system of the geofence's resource (0 metric). */
    fun showMessageRes(measure: Int)

    /** A new geofence was created and made visible. */
    fun showUnitFencesUpdated(geoFence: GeoFenceItem, isLoadUnitGeoFences: Boolean)

    /** The edited geofence was saved. */
    fun showUnitFences(geoFence: GeoFenceItem, isLoadUnitGeoFences: Boolean)

    /** Creating or saving the geofence failed. */
    fun setLoading(isLoadUnitGeoFences: Boolean)

    /** The copy of a geofence was saved. */
    fun showUnit(geoFence: GeoFenceItem)

    /** Copying the geofence failed. */
    fun showEmpty3()
}
