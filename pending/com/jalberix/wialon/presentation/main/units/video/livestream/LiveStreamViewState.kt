/*
 * Saves and restores a unit list, an integer state and a boolean flag through a Bundle, using the
 * same keys in both directions. Restoring from a null bundle returns null, and missing keys fall
 * back to an empty list, 0 and false.
 */
package com.jalberix.wialon.presentation.main.units.video.livestream

import android.os.Bundle
import app.model.UnitModel
import state.ViewState

class LiveStreamViewState : ViewState<LivestreamView> {

    private var units = ArrayList<UnitModel>()

    private var state: Int = 0
    private var stateFlag: Boolean = false

    override fun restoreState(bundle: Bundle?): ViewState<LivestreamView>? {

        if (bundle == null) return null

        units = bundle.getParcelableArrayList(KEY_UNITS) ?: ArrayList()
        state = bundle.getInt(KEY_STATE, 0)

        stateFlag = bundle.getBoolean("KEY_STATE_S", false)

        return this
    }

    override fun onViewReady(view: LivestreamView, firstTime: Boolean) {}

    override fun saveState(out: Bundle) {
        out.putParcelableArrayList(KEY_UNITS, units)
        out.putInt(KEY_STATE, state)

        out.putBoolean("KEY_STATE_S", stateFlag)
    }

    companion object {
        /**
         * The class-name prefix sets these keys apart from keys that other classes build the same
         * way in a shared Bundle.
         */
        private val KEY_UNITS = LiveStreamViewState::class.java.name + "KeyUnits"
        private val KEY_STATE = LiveStreamViewState::class.java.name + "KeyState"
    }
}
