/*
 * Keeps view state for the commands view. Saving writes the int 0 under a key made from this class
 * name. Restoring reads that int into restoredState and returns this, or returns null when there
 * is no bundle.
 */
package app.unit.commands

import android.os.Bundle
import app.viewstate.ViewState

class ViewStateSaver : ViewState<CommandsView> {

    private var restoredState: Int = 0

    override fun saveInstanceState(out: Bundle) {
        out.putInt(KEY_STATE, 0)
    }

    override fun restoreInstanceState(savedState: Bundle?): ViewState<CommandsView>? {
        if (savedState == null) {
            return null
        }
        restoredState = savedState.getInt(KEY_STATE, 0)
        return this
    }

    override fun apply(view: CommandsView, viewRecreated: Boolean) { }

    companion object {
        /**
         * The suffix is appended directly, giving app.unit.commands.ViewStateSaverKeyState.
         */
        private val KEY_STATE: String = ViewStateSaver::class.java.name + "KeyState"
    }
}
