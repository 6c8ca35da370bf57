/*
 * Contract between the unit menu view and its presenter, built on BasePresenter2 with UnitMenuView
 * as the view type. It covers loading units by status category, toggling refreshes, checking
 * report state and the per-unit menu actions.
 */
package app.dashboard3

import app.model.UnitModel
import app.mvp.BasePresenter2
import unitstatus.UnitStatusCategory

interface UnitMenuPresenter : BasePresenter2<UnitMenuView> {

    fun isReportExecuting(): Boolean
    fun setTypeEnabled(enabled: Boolean, type: UnitStatusCategory)
    /**
     * units may be null; it is the list shown before any refreshed data for the category arrives.
     */
    fun loadUnits(type: UnitStatusCategory, units: List<UnitModel>?)
    fun onSearchUnits(screenType: Int)
    fun copyCoordinates(coordinates: String)
    fun showReport(listIds: List<Long>)
    fun trackUnit(unit: UnitModel)
    fun editUnit(unit: UnitModel)
    fun sendCommand(unit: UnitModel)
    fun shareLocation(id: LongArray)
    fun showVideoOptions(unit: UnitModel)
    fun openMaps(latitude: Double?, longitude: Double?)
    fun trackMenuOpen(param: String)
}
