/*
 * View state for the template list in which apply and save do nothing, and restore returns this
 * same instance.
 */
package app.report.template

import android.os.Bundle
import app.viewstate.ViewState

class StateSaver : ViewState<TemplateListView> {
    override fun apply(view: TemplateListView?, restored: Boolean) {
    }

    override fun saveInstanceState(out: Bundle) {
    }

    override fun restoreInstanceState(savedViewState: Bundle?): ViewState<TemplateListView> = this

}
