/*
 * Declares what the unit list presenter, bound to a UnitsView, must handle: lifecycle callbacks,
 * loading and refresh, search queries, unit clicks, menus and selection, deleting one or many
 * units, and location updates.
 */
package app.units2

import app.model.UnitModel
import app.mvp.BasePresenter2

interface UnitListPresenter2 : BasePresenter2<UnitsView> {
    fun start()
    fun deleteUnit(unitId: Long)
    /**
     * A bare loadUnits() call passes canLoadHwStatuses as true.
     */
    fun loadUnits(canLoadHwStatuses: Boolean = true)
    fun refresh()
    fun stop()
    fun onResume()
    fun onDetach()
    fun onSearchChanged(query: String?)
    fun onQueryChanged(query: String)
    fun onUnitClick(unit: UnitModel)
    fun onUnitMenu(unit: UnitModel)
    fun deleteUnits(ids: LongArray)
    fun onLocationChanged(lat: Double?, lng: Double?)
    fun onUnitSelected(unit: UnitModel)
    fun onUnitDeleted(unit: UnitModel)
    fun isCommandsAllowed(): Boolean
    fun onRetry()
    fun onUnitsSelected(data: List<Long>)

}
