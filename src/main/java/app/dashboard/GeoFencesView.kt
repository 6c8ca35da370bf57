/*
 * Declares the calls that fill the summary screen: status rows, geofence rows, their progress
 * bars, and hiding the geofence section.
 */
package app.dashboard

import app.model.GeoFenceItem
import app.model.UnitModel
import app.navigation.LoadingView
import unitstatus.UnitStatusCategory

interface GeoFencesView : LoadingView {
    fun showStates(states: List<Pair<UnitStatusCategory?, List<UnitModel>>>)

    fun hideStatesProgress()

    fun showGeoFences(geoFences: List<Pair<GeoFenceItem, List<UnitModel>>>)

    fun hideGeoFencesProgress()

    fun hideGeoFences()
}
