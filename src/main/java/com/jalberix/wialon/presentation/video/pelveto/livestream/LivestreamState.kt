/*
 * Saves the unit list, an int state and a flag into a Bundle and restores them from it. Two keys
 * are prefixed with the class name, and the flag uses a fixed key. apply leaves the view
 * unchanged.
 */
package com.jalberix.wialon.presentation.video.pelveto.livestream

import android.os.Bundle
import app.model.UnitModel
import app.viewstate.ViewState

class LivestreamState : ViewState<LiveStreamView> {

    private var state: Int = 0

    companion object {
        private val UNITS_KEY = LivestreamState::class.java.name + "KeyUnits"
        private val STATE_KEY = LivestreamState::class.java.name + "KeyState"
    }

    override fun apply(view: LiveStreamView, restored: Boolean) {
    }

    override fun restoreInstanceState(data: Bundle?): ViewState<LiveStreamView>? {
        // A null bundle returns null and leaves the fields as they are.
        data ?: return null

        // A missing list is restored as an empty one.
        units = data.getParcelableArrayList(
            UNITS_KEY) ?: ArrayList()
        state = data.getInt(STATE_KEY, 0)
        stateFlag = data.getBoolean("KEY_STATE_S", false)
        return this
    }

    private var units: ArrayList<UnitModel> = arrayListOf()
    private var stateFlag = false

    override fun saveInstanceState(out: Bundle) {
        out.putParcelableArrayList(UNITS_KEY, units)
        // The current state is stored
        out.putInt(STATE_KEY, state)
        out.putBoolean("KEY_STATE_S", stateFlag)
    }

}
