package geofence

import app.mvp.BasePresenter2

/**
 * Saves an edited description: saveGroupDescription for a geofence group, saveGeoFenceDescription for a
 * single geofence.
 */
interface GeoFenceListPresenter : BasePresenter2<GeoFenceActionsView> {
    fun saveGroupDescription(resourceId: Long, groupId: Long, currentDescription: String)
    fun saveGeoFenceDescription(resourceId: Long, geoFenceId: Long, currentDescription: String)
}
