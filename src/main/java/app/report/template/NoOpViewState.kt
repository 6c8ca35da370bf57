/*
 * A view state for ItemSelectView that saves nothing, returns itself on restore and changes
 * nothing when applied.
 */
package app.report.template

import android.os.Bundle
import app.viewstate.ViewState

class NoOpViewState : ViewState<ItemSelectView> {
    override fun saveInstanceState(out: Bundle) {
    }

    override fun restoreInstanceState(bundle: Bundle?) : ViewState<ItemSelectView> {
        return this
    }

    override fun apply(view: ItemSelectView?, isFirstTimeAttach: Boolean) {
    }
}
