/*
 * Saves and restores one integer under a Bundle key built from this class's name. A null Bundle
 * restores nothing and returns null, and apply leaves the view untouched.
 */
package app.units3

import android.os.Bundle
import app.viewstate.ViewState

class UnitsPresenterState : ViewState<UnitsView> {
    private var state: Int = 0

    override fun restoreInstanceState(viewState: Bundle?): ViewState<UnitsView>? {
        if (viewState == null) {
            return null
        }
        // When the key is absent, the stored value falls back to 0.
        this.state = viewState.getInt(KEY_STATE, 0)
        return this
    }

    override fun saveInstanceState(out: Bundle) {
        out.putInt(KEY_STATE, this.state)
    }

    internal companion object {
        private val KEY_STATE: String = UnitsPresenterState::class.java.name + "KeyState"
    }

    override fun apply(view: UnitsView, byUpdate: Boolean) {
        // Nothing to apply to the view.
    }
}
