/*
 * Declares the presenter contract for the summary screen: loading data, and opening one state, one
 * geofence or the full geofence list.
 */
package app.dashboard

import app.model.GeoFenceItem
import app.model.UnitModel
import app.mvp.BasePresenter2
import app.navigation.UpdateEventListener
import unitstatus.UnitStatusCategory

interface GeoFencesPresenter : BasePresenter2<GeoFencesView>,
    UpdateEventListener {

    fun loadData()

    /**
     * The fragment leaves position null for taps and passes one when a controller event reopens a
     * selection.
     */
    fun openGeoFence(geoFence: Pair<GeoFenceItem, List<UnitModel>>, position: Int? = null)
    fun openState(state: Pair<UnitStatusCategory?, List<UnitModel>>, position: Int? = null)
    fun openGeoFences(geoFences: List<Pair<GeoFenceItem, List<UnitModel>>>)

    /** Tracks the statuses path when the screen's error state is dismissed. */
    fun onDismiss()
}
