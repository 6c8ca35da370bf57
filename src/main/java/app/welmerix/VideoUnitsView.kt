/*
 * Declares the two screen callbacks that the presenter and the saved state call: showing units and
 * toggling progress.
 */
package app.welmerix

import app.model.UnitModel
import app.navigation.LoadingView

interface VideoUnitsView : LoadingView {
    fun showUnits(units: List<UnitModel>)
    fun showProgress(visible: Boolean)
}
