package app.dashboard

import android.os.Bundle
import app.viewstate.ViewState

class GeoFencesViewState : ViewState<GeoFencesView> {

    private var state: Int = IDLE_STATE

    override fun apply(view: GeoFencesView, firstTime: Boolean) = Unit

    /** @param savedInstanceState Bundle containing the saved view state. */
    override fun restoreInstanceState(savedInstanceState: Bundle?): GeoFencesViewState? {
        // A null bundle means nothing was saved, so null is returned instead of this and nothing
        // is restored.
        if (savedInstanceState == null) {
            return null
        }
        // Falls back to IDLE_STATE when the key is absent from the bundle.
        state = savedInstanceState.getInt(KEY_STATE, IDLE_STATE)
        return this
    }

    /** @param outState Bundle in which to save the view state. */
    override fun saveInstanceState(outState: Bundle) {
        outState.putInt(KEY_STATE, state)
    }

    companion object {

        const val SAVED_STATE_VERSION = 8

        private const val IDLE_STATE = 0
        /**
         * The class-name prefix keeps this key from colliding with other entries in the same
         * bundle.
         */
        private val KEY_STATE = GeoFencesViewState::class.java.name + "KeyState"
    }
}
