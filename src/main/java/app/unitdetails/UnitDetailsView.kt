package app.unitdetails

import app.model.UnitModel
import app.navigation.LoadingView

interface UnitDetailsView : LoadingView {
    fun showUnits(units: List<UnitModel>)
    fun showUnit(unit: UnitModel)
    /**
     * Takes the tab position first, then the unit id.
     */
    fun setTabPosition(
        tabPosition: Int,
        unitId: Int
    )

    /**
     * Both coordinates are non-null here, unlike in openMapsApp.
     */
    fun showOnMap(latitude: Double, longitude: Double)

    fun setReportExecuting(isReportExecuting: Boolean)
    fun setOnboardingRequired(isOnboardingRequired: Boolean)
}
