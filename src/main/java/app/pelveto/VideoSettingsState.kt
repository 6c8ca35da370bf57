package app.pelveto

import android.os.Bundle
import app.model.UnitModel
import app.viewstate.ViewState

class VideoSettingsState : ViewState<UnitVideoView> {

    private var units = ArrayList<UnitModel>()
    private var state = 0
    private var stateSaved = false

    override fun saveInstanceState(out: Bundle) {
        out.putParcelableArrayList(KEY_UNITS, units)
        out.putInt(KEY_STATE, state)
        // This key is a plain string, not class-prefixed, and must match the one read in
        // restoreInstanceState.
        out.putBoolean("KEY_STATE_S", stateSaved)
    }

    override fun restoreInstanceState(bundle: Bundle?): ViewState<UnitVideoView>? {
        // A null bundle leaves all fields unchanged.
        if (bundle == null) {
            return null
        }
        // A missing list restores as empty, never null.
        units = bundle.getParcelableArrayList(KEY_UNITS) ?: ArrayList()
        state = bundle.getInt(KEY_STATE, 0)
        stateSaved = bundle.getBoolean("KEY_STATE_S", false)
        return this
    }

    override fun apply(view: UnitVideoView?, restored: Boolean) {
        // Nothing is applied to the view on restore
    }

    companion object {
        /**
         * Prefixed with the class name so the keys cannot clash with other entries in the same
         * Bundle.
         */
        private val KEY_UNITS = VideoSettingsState::class.java.name + "KeyUnits"
        private val KEY_STATE = VideoSettingsState::class.java.name + "KeyState"
    }
}
