package app.report.template

import android.os.Bundle
import app.viewstate.ViewState

/**
 * Nothing is saved, and restoring returns this same instance, so no view state survives
 * recreation.
 */
class NoOpViewState : ViewState<ItemSelectView> {
    override fun saveState(out: Bundle) {
    }

    override fun restoreState(bundle: Bundle?) : ViewState<ItemSelectView> {
        return this
    }

    override fun onViewAttached(view: ItemSelectView?, isFirstTimeAttach: Boolean) {
    }
}
