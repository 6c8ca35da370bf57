/*
 * Carries a unit list, an integer state and a saved flag for a VideoTimelineView across a Bundle:
 * saveState writes all three under fixed keys, and restoreState reads them back and returns
 * itself, or null when there is no bundle, while applyToView changes nothing.
 */
package app.tellezo

import android.os.Bundle
import app.model.UnitModel
import app.state.ViewState

class PlaybackStateSaver : ViewState<VideoTimelineView> {

    private var state = 0
    private var units = ArrayList<UnitModel>()
    private var isStateSaved = false

    override fun restoreState(savedInstanceState: Bundle?): ViewState<VideoTimelineView>? {
        if (savedInstanceState == null) return null
        // A missing list falls back to an empty ArrayList, so units is never null after a restore.
        units = savedInstanceState.getParcelableArrayList(UNITS_KEY) ?: ArrayList()
        state = savedInstanceState.getInt(STATE_KEY, 0)
        isStateSaved = savedInstanceState.getBoolean("KEY_STATE_S", false)
        return this
    }

    override fun saveState(outState: Bundle) {
        outState.putParcelableArrayList(UNITS_KEY, units)
        outState.putInt(STATE_KEY, state)
        outState.putBoolean("KEY_STATE_S", isStateSaved)
    }

    override fun applyToView(view: VideoTimelineView, animated: Boolean) {
    }

    companion object {
        private val UNITS_KEY = PlaybackStateSaver::class.java.name + "KeyUnits"
        private val STATE_KEY = PlaybackStateSaver::class.java.name + "KeyState"
    }
}
