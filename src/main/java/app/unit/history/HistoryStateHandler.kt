/*
 * View state for unit history that keeps nothing: restore returns itself, and saving or applying
 * state does nothing.
 */
package app.unit.history

import android.os.Bundle
import app.viewstate.ViewState

class HistoryStateHandler : ViewState<UnitHistoryView> {

    override fun restoreInstanceState(bundle: Bundle): ViewState<UnitHistoryView> {
        return this
    }

    override fun saveInstanceState(out: Bundle) {
        //pass
    }

    override fun apply(view: UnitHistoryView, isRemoved: Boolean) {
        //pass
    }
}
