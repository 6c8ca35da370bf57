package geofence

import app.navigation.LoadingView

/**
 * The geofence description screen as its presenter sees it: told when a save succeeded or
 * failed.
 */
interface GeoFenceActionsView : LoadingView {
    fun onDescriptionSaved()
    fun onDescriptionSaveFailed()
}
