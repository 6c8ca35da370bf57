package app.report.template

import android.os.Bundle
import app.viewstate.ViewState

/**
 * Holds no state: saving writes nothing, and restoring returns this same instance.
 */
class StateSaver : ViewState<TemplateListView> {
    override fun restoreView(view: TemplateListView?, restored: Boolean) {
    }

    override fun saveState(out: Bundle) {
    }

    override fun restoreState(savedViewState: Bundle?): ViewState<TemplateListView> = this

}
