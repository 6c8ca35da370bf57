/*
 * A view state that keeps nothing. Restoring returns this same instance, and apply leaves the view
 * unchanged.
 */
package app.unitdetails

import android.os.Bundle
import app.viewstate.ViewState

class NoOpUnitDetailsViewState : ViewState<UnitDetailsView> {
    override fun restoreInstanceState(bundle: Bundle?): ViewState<UnitDetailsView> {
        return this
    }

    override fun saveInstanceState(out: Bundle) {
        // No-op
    }

    override fun apply(view: UnitDetailsView, retained: Boolean) {
        // No-op
    }
}
