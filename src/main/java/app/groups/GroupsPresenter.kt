/*
 * Declares the operations the groups screen calls on its presenter: loading and removing groups,
 * search, reports, unit selection and actions, location, refresh, promo visibility, and start and
 * stop, all tied to a GroupsView.
 */
package app.groups

import app.model.UnitModel
import app.mvp.BasePresenter2

interface GroupsPresenter : BasePresenter2<GroupsView> {
    fun loadGroupsItems(forceLoad: Boolean = true)
    fun removeGroup(groupId: Long)
    fun onMakeReport(unitId: Long?, groupId: Long?)
    fun onSearchQueryChanged(query: String?)
    fun onCopyCoordinates(coordinates: String)

    fun onUnitSelected(unit: UnitModel)
    fun onUnitDeleted(unit: UnitModel)
    fun onUnitIdsSelected(units: LongArray)
    fun setLocation(lat: Double?, lon: Double?)
    fun onRefresh()

    fun onUnitEdit(unit: UnitModel)
    fun onUnitClick(unit: UnitModel)

    fun isPromoVisible(): Boolean
    fun onAddGroupClick()

    fun onStart()
    fun onStop()
}
