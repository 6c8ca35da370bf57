/*
 * Keeps one integer under a key built from the class name; apply leaves the view unchanged.
 */
package app.dashboard2

import android.os.Bundle
import app.viewstate.ViewState

class DashboardViewState : ViewState<DashboardView> {
    companion object {
        private val STATE_KEY = DashboardViewState::class.java.name + "KeyState"
    }

    private var stateValue: Int = 0

    /**
     * Returns null when there is no bundle; otherwise reads the value, with 0 as the default.
     */
    override fun restoreInstanceState(savedState: Bundle?): ViewState<DashboardView>? {
        savedState?.let {
            stateValue = it.getInt(STATE_KEY, 0)
            return this
        }
        return null
    }

    override fun saveInstanceState(outState: Bundle) {
        outState.putInt(STATE_KEY, stateValue)
    }

    override fun apply(view: DashboardView, fromRestoredState: Boolean) {
    }
}
