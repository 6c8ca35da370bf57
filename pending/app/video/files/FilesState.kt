/*
 * Keeps the files screen's unit list, a version number and an enabled flag across a Bundle save
 * and restore without driving the view. saveState writes all three values, and restoreState reads
 * them back and returns itself, or returns null when there is no saved bundle.
 */
package app.video.files

import android.os.Bundle
import app.model.UnitModel
import viewstate.ViewState

class FilesState : ViewState<FilesView> {

    private var units = ArrayList<UnitModel>()
    private var state = 0
    private var enabled = false

    /**
     * Binding pushes nothing to the view.
     */
    override fun bindView(presenter: FilesView, validState: Boolean) = Unit

    override fun restoreState(savedInstanceState: Bundle?): ViewState<FilesView>? {
        if (savedInstanceState != null) {
            units = savedInstanceState.getParcelableArrayList(unitsKey) ?: ArrayList()
            // Reads 0 when the key is missing; saveState writes the constant STATE_VERSION under
            // this key, not the field.
            state = savedInstanceState.getInt(stateKey, 0)
            enabled = savedInstanceState.getBoolean(KEY_STATE_S, false)
            return this
        }
        return null
    }

    override fun saveState(outState: Bundle) {
        outState.putParcelableArrayList(unitsKey, units)
        outState.putInt(stateKey, STATE_VERSION)
        outState.putBoolean(KEY_STATE_S, enabled)
    }

    companion object {
        private const val STATE_VERSION = 2
        private const val KEY_STATE_S = "KEY_STATE_S"
        private val unitsKey = FilesState::class.java.name + "KeyUnits"
        private val stateKey = FilesState::class.java.name + "KeyState"
    }
}
