/*
 * Display operations the units presenter drives: the unit list, its count, empty-state visibility,
 * progress hiding, and a map at given coordinates.
 */
package app.units3

import app.model.UnitModel
import app.navigation.LoadingView

interface UnitsView : LoadingView {

    fun showUnits(units: List<UnitModel>)
    fun showUnitCount(units: Int)
    fun showEmptyState(isVisible: Boolean)
    fun hideProgress()
    fun showMap(lat: Double, lon: Double)
}
