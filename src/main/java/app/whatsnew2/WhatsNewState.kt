/*
 * View state in which step is never changed from 0 and nothing is saved. As a result, apply always
 * asks the view to dismiss.
 */
package app.whatsnew2

import android.os.Bundle
import app.viewstate.ViewState

class WhatsNewState : ViewState<WhatsNewView> {
    private var step = 0
    override fun saveInstanceState(out: Bundle) {
    }

    override fun restoreInstanceState(inState: Bundle?): ViewState<WhatsNewView>? {
        // Returns this instance only when a bundle is given, otherwise null.
        return inState?.let { this }
    }

    override fun apply(view: WhatsNewView?, restored: Boolean) {
        if (step == 0) {
            view?.dismiss()
        }
    }

    companion object
}
