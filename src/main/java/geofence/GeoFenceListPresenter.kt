package geofence

import app.mvp.BasePresenter2

/**
 * Saves an edited description: openGeoFence for a geofence group, removeGeoFenceFromList for a
 * single geofence.
 */
interface GeoFenceListPresenter : BasePresenter2<GeoFenceActionsView> {
    fun openGeoFence(geofenceId: Long, geofencesGroupId: Long, currentDescription: String)
    fun removeGeoFenceFromList(geofenceId: Long, geofencesGroupId: Long, currentDescription: String)
}
