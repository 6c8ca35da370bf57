/*
 * Lists the calls the unit details view makes on its presenter: menu actions, loading units,
 * saving and restoring the tab, analytics and onboarding. saveUnitDetailsTab defaults isSubpage to
 * false.
 */
package app.unitdetails

import app.model.UnitModel
import app.navigation.UpdateEventListener
import app.mvp.BasePresenter2

interface UnitDetailsActions : BasePresenter2<UnitDetailsView>, UpdateEventListener {
    fun onEditUnit(unit: UnitModel)
    fun onCopyCoordinates(coordinates: String)
    fun onTrackUnit(unit: UnitModel)
    fun onSendCommand(unit: UnitModel)
    fun onVideoOptions(unit: UnitModel)
    fun onShareLocation(unitsIds: LongArray)
    fun openMapsApp(latitude: Double?, longitude: Double?)
    fun requestUnitUpdate()
    fun refreshReportState()
    fun loadUnit(unitId: Long)
    fun saveUnitDetailsTab(unitId: Int, tabIndex: Int, isSubpage: Boolean = false)
    fun trackIndicatorsBannerShown()
    fun onUnitChanged(unitId: Long)
    fun onTabSelected(tabPosition: Int)
    fun onUnitDetailsClicked()
    fun checkHistoryTrackAvailability()
    fun openReports(itemIds: List<Long>)
    fun restoreSelectedTab()
    fun refreshOnboardingState()
    fun refreshSession()
    fun onDismiss()
}
