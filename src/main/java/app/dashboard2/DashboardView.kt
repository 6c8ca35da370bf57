/*
 * Loading view that can show geofence and unit pairs and toggle an empty message.
 */
package app.dashboard2

import app.model.GeoFenceItem
import app.model.UnitModel
import app.navigation.LoadingView

interface DashboardView: LoadingView {
    fun setEmptyVisible(visible: Boolean)
    fun showZones(zones: List<Pair<GeoFenceItem,List<UnitModel>>>)
}
