/*
 * Presenter contract for the dashboard: toggles live updates, shows a given zone list and handles
 * a tapped zone.
 */
package app.dashboard2

import app.model.GeoFenceItem
import app.model.UnitModel
import app.mvp.BasePresenter2

interface DashboardPresenter: BasePresenter2<DashboardView> {
    fun setUpdatesEnabled(enabled: Boolean)
    fun updateZones(zones: List<Pair<GeoFenceItem,List<UnitModel>>>?)
    fun onZoneClicked(item: Pair<GeoFenceItem,List<UnitModel>>)
}
