/*
 * Carries a unit list, an index and a selected flag for a FilesView through a Bundle. apply does
 * nothing, so restored values are held here and not pushed to the view. Restoring returns this
 * saver, or null without a Bundle.
 */
package com.jalberix.wialon.presentation.video.pelveto.files

import android.os.Bundle
import app.model.UnitModel
import app.viewstate.ViewState

class FilesViewStateSaver : ViewState<FilesView> {

    private var units: ArrayList<UnitModel> = ArrayList()
    private var stateIndex: Int = 0
    private var stateSelected: Boolean = false

    override fun restoreInstanceState(state: Bundle?): ViewState<FilesView>? =
        if (state != null) {
            // A missing list becomes an empty one.
            units = state.getParcelableArrayList(unitsKey) ?: ArrayList()
            stateIndex = state.getInt(stateKey, 0)
            // This literal key matches the one in FilesStateSaver, so both write the same entry if
            // they share a Bundle.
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

    override fun apply(view: FilesView?, viewAttached: Boolean) {
    }

    companion object {
        private val unitsKey = FilesViewStateSaver::class.java.name + "KeyUnits"
        private val stateKey = FilesViewStateSaver::class.java.name + "KeyState"
    }

}
