/*
 * Keeps a unit list, an integer state and a flag across instance-state saves: saveInstanceState
 * writes the three into a Bundle under fixed keys and restoreInstanceState reads them back, while
 * apply leaves the view untouched.
 */
package app.playback

import android.os.Bundle
import app.model.UnitModel
import app.viewstate.ViewState

class TimelineViewState : ViewState<PlaybackView> {

    private var units = ArrayList<UnitModel>()
    private var state: Int = 0
    private var stateFlag = false

    override fun apply(view: PlaybackView, isRestored: Boolean) {}

    /**
     * A null bundle yields null; otherwise missing entries fall back to an empty list, zero and
     * false, and this same instance is returned.
     */
    override fun restoreInstanceState(bundle: Bundle?): ViewState<PlaybackView>? {
        if (bundle != null) {
            units = bundle.getParcelableArrayList(unitsKey) ?: ArrayList()
            state = bundle.getInt(stateKey, 0)
            stateFlag = bundle.getBoolean(STATE_KEY_S, false)
            return this
        }
        return null
    }

    override fun saveInstanceState(out: Bundle) {
        out.putParcelableArrayList(unitsKey, units)
        out.putInt(stateKey, state)
        out.putBoolean(STATE_KEY_S, stateFlag)
    }

    companion object {
        private val unitsKey = TimelineViewState::class.java.name + "KeyUnits"
        private val stateKey = TimelineViewState::class.java.name + "KeyState"
        private const val STATE_KEY_S = "KEY_STATE_S"
    }
}
