/*
 * Carries a unit list, an index and a selected flag for a UnitVideoView through a Bundle. apply
 * does nothing, so restored values are kept here and never pushed to the view. Restoring returns
 * this saver, or null without a Bundle.
 */
package com.jalberix.wialon.presentation.video.pelveto.files

import android.os.Bundle
import app.model.UnitModel
import app.viewstate.ViewState

class FilesStateSaver : ViewState<UnitVideoView> {

    private var units: ArrayList<UnitModel> = ArrayList()
    private var stateIndex: Int = 0
    private var stateSelected: Boolean = false

    override fun restoreInstanceState(state: Bundle?): ViewState<UnitVideoView>? =
        if (state != null) {
            // A missing list becomes an empty one.
            units = state.getParcelableArrayList(unitsKey) ?: ArrayList()
            stateIndex = state.getInt(stateKey, 0)
            // This literal key is the same one FilesViewStateSaver uses, so both write the same
            // entry if they share a Bundle.
            stateSelected = state.getBoolean("KEY_STATE_S", false)
            this
        } else null

    override fun saveInstanceState(outState: Bundle) {
        outState.run {
            putParcelableArrayList(unitsKey, units)
            putInt(stateKey, stateIndex)
            putBoolean("KEY_STATE_S", stateSelected)
        }
    }

    override fun apply(view: UnitVideoView?, viewAttached: Boolean) {
    }

    companion object {
        /**
         * The class-name prefix keeps these keys separate from other entries in the Bundle.
         */
        private val unitsKey = FilesStateSaver::class.java.name + "KeyUnits"
        private val stateKey = FilesStateSaver::class.java.name + "KeyState"
    }

}
