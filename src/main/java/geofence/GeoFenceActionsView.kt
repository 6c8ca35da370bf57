package geofence

import app.navigation.LoadingView

/**
 * The geofence description screen as its presenter sees it: told when a save succeeded, or to
 * refresh after a failed one.
 */
interface GeoFenceActionsView : LoadingView {
    fun onCreateClicked()
    fun onRefresh()
}
