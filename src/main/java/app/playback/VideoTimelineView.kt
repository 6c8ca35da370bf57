/*
 * Screen callbacks for loading, showing a unit and the empty state.
 */
package app.playback

import app.model.UnitModel
import app.navigation.LoadingView

interface VideoTimelineView : LoadingView {

    fun showLoading()

    fun showUnit(unit: UnitModel)

    override fun showEmptyState()
}
