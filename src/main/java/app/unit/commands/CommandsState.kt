/*
 * Saves and restores one integer under a key built from the class name, returns null when there is
 * no bundle to restore from, and applies nothing to the view.
 */
package app.unit.commands

import android.os.Bundle
import app.viewstate.ViewState

class CommandsState : ViewState<CommandView> {
    private var state = 0
    override fun restoreInstanceState(state: Bundle?): ViewState<CommandView>? {
        if (state == null) return null
        // A bundle without the key reads back as 0.
        this.state = state.getInt(StateKey, 0)
        return this
    }

    override fun saveInstanceState(out: Bundle) {
        // The saved state is always reset to 0.
        out.putInt(StateKey, 0)
    }

    override fun apply(view: CommandView, isPressed: Boolean) {
    }

    companion object {
        private val StateKey = CommandsState::class.java.name + "KeyState"
    }
}
