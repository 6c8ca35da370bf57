package app.unitdetails

import app.model.UnitModel
import app.navigation.LoadingView

interface UnitDetailsView : LoadingView {
    fun showUnits(units: List<UnitModel>)
    fun showUnit(unit: UnitModel)
    /**
     * Takes the tab position first, then the sliding state index.
     */
    fun setTabPosition(
        tabPosition: Int,
        slidingStateIndex: Int
    )

    /**
     * Both coordinates are non-null here, unlike in openMapsApp.
     */
    fun showOnMap(latitude: Double, longitude: Double)

    fun setReportExecuting(isReportExecuting: Boolean)
    fun setOnboardingRequired(isOnboardingRequired: Boolean)
}
