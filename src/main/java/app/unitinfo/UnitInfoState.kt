package app.unitinfo

import android.os.Bundle
import app.viewstate.ViewState

/** The unit info screen keeps no state of its own: the unit is loaded again when shown. */
class UnitInfoState : ViewState<UnitInfoView> {

    override fun saveInstanceState(out: Bundle) {}

    override fun restoreInstanceState(state: Bundle?): ViewState<UnitInfoView>? =
        if (state == null) null else this

    override fun apply(view: UnitInfoView, retained: Boolean) {}
}
