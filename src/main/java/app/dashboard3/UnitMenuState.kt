/*
 * Saves and restores a single integer under a key built from the class name. apply leaves the view
 * alone, so the value is only carried across Bundle round trips.
 */
package app.dashboard3

import android.os.Bundle
import app.viewstate.ViewState

class UnitMenuState : ViewState<UnitMenuView> {

    private var keyState = 0

    override fun restoreInstanceState(bundle: Bundle?): ViewState<UnitMenuView>? {
        // A null bundle returns null and leaves keyState unchanged. A bundle without the key
        // restores 0.
        if (bundle == null) {
            return null
        }
        keyState = bundle.getInt(STATE_KEY, 0)

        return this

    }

    override fun saveInstanceState(out: Bundle) {
        out.putInt(STATE_KEY, keyState)
    }

    override fun apply(view: UnitMenuView?, firstTime: Boolean) {

    }

    companion object {
        private val STATE_KEY = UnitMenuState::class.java.getName() + "KeyState"
    }

}
