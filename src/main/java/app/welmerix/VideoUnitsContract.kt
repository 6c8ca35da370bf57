/*
 * Declares what the video units screen asks of its presenter: loading, event subscription, search
 * and selection analytics, and screen reporting, with view binding inherited from BasePresenter2.
 */
package app.welmerix

import app.model.UnitModel
import app.navigation.UpdateEventListener
import app.mvp.BasePresenter2

interface VideoUnitsContract : BasePresenter2<VideoUnitsView>, UpdateEventListener {
    fun loadUnits(withProgress: Boolean)
    fun subscribeToEvents()
    fun trackSearchResults(size: Int)
    fun onUnitSelected(unitModel: UnitModel)
    /** Reports the screen view. */
    fun onDismiss()
}
