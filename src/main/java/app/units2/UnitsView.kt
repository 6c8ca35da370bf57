/*
 * Declares the display calls the unit list screen takes: loading and refresh indicators, map
 * movement and unit lists.
 */
package app.units2

import app.model.UnitModel
import app.navigation.LoadingView

interface UnitsView : LoadingView {
    fun setLoading(b: Boolean)
    override fun showEmptyState()
    fun moveTo(lat: Double, lng: Double)
    fun showUnits(units: List<UnitModel>, navigateToSelectedUnit: Boolean = false)
    fun setRefreshing(refreshing: Boolean)
    fun hideProgress()

}
