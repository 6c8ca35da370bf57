package app.geofence.ui

import app.geofence.group.GeoFencesGroupModel
import app.model.GeoFenceItem
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails

/**
 * Display contract for the geofence content screen. Its methods show lists or single geofences and
 * groups, their edit, delete and detail screens, a chosen tab, and the loading, empty and snackbar
 * states.
 */
interface GeoFencesContentView {
    fun showEmpty2()
    fun hideEmpty()
    fun showGeofences(uiModels: List<GeoFenceItem>)
    fun showGeofence(geoFenceItem: GeoFenceItem)
    fun showGeofenceEdit(geoFenceItem: GeoFenceItem)
    fun showGeofenceDelete(geoFenceItem: GeoFenceItem)
    fun showGeofenceDetails(details: GeoFenceDetails)
    fun showGroups(uiModels: List<GeoFencesGroupModel>)
    fun showGroup(fencesGroupModel: GeoFencesGroupModel)
    fun showGroupEdit(fencesGroupModel: GeoFencesGroupModel)
    fun showTab(pagePosition: Int)
    fun showLoading()
    fun showSnackbarPlaceholder()
}
