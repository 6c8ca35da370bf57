/*
 * Declares the view contract that shows templates, an error or an empty state.
 */
package app.report.template

import app.mvp.View2

interface TemplateListView : View2 {
    fun showTemplates(templates: List<TemplateModel>?)
    fun showError()
    fun showEmpty()
}
