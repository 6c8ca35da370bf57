/*
 * Operations a units screen calls on its presenter: refreshing units for a geofence address,
 * showing preloaded unit models, logging menu actions with analytics, and starting navigation,
 * sharing or map display.
 */
package app.units3

import app.model.GeoFenceItem
import app.model.UnitModel
import app.mvp.BasePresenter2

interface UnitsPresenter : BasePresenter2<UnitsView> {
    fun updateAddress(isFocused: Boolean, address: GeoFenceItem)
    fun loadUnitsAtAddress(address: GeoFenceItem, unitModels: List<UnitModel>?)
    fun trackMenuOpen(param: String)
    fun searchUnits(fencesCount: Int)
    fun copyCoordinates(coordinates: String)
    fun trackUnit(unit: UnitModel)
    fun openVideoOptions(unit: UnitModel)
    fun shareLocation(id: LongArray)
    fun openMaps(lat: Double?, lng: Double?)
    fun editUnit(unit: UnitModel)
    fun sendCommand(unit: UnitModel)
    fun reportFromMenu(listIds: List<Long>)
    /**
     * UnitsPresenterImpl answers this with the result of its ReportsOfflineChecker's
     * isDisconnected().
     */
    fun isReportExecuting(): Boolean
}
