/*
 * Screen operations the unit menu presenter calls: unit list, count, empty state, end of loading
 * and map display.
 */
package app.dashboard3

import app.model.UnitModel
import app.navigation.LoadingView

interface UnitMenuView : LoadingView {
    fun showUnits(units: List<UnitModel>)
    fun showUnitCount(count: Int)
    fun finishLoading()
    fun showOnMap(lat: Double, lon: Double)

    fun showEmptyState(isEmpty:Boolean)
}
