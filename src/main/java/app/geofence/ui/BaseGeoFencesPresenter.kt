/*
 * Abstract base for geofence screens that joins the view-state fragment to Mosby's Conductor
 * view-state delegate callback. It has a no-argument constructor and a Bundle constructor. Group
 * clicks do nothing by default, while subclasses must handle geofence actions.
 */
package app.geofence.ui

import android.os.Bundle
import app.geofence.group.GeoFencesGroupModel
import app.model.GeoFenceItem
import app.navigation.ViewStateFragment
import app.mvp.BasePresenter2
import app.mvp.View2
import com.hannesdorfmann.mosby3.MvpViewStateConductorDelegateCallback
import app.viewstate.ViewState

abstract class BaseGeoFencesPresenter<V : View2, P : BasePresenter2<V>, VS : ViewState<V>> : ViewStateFragment<V, P, VS>,
    MvpViewStateConductorDelegateCallback<V, P, VS> {
    constructor() : super() {}
    constructor(args: Bundle) : super(args) {}

    fun onItemClick(item: GeoFencesGroupModel) {}
    abstract fun onGeofenceAction(item: GeoFenceItem)
}
