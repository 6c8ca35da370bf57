/*
 * Declares the presenter for loading templates and handling a chosen position.
 */
package app.report.template

import app.mvp.BasePresenter2

interface TemplateListPresenter : BasePresenter2<TemplateListView> {
    fun loadTemplates(template: TemplateModel? = null)
    fun onItemTypeSelected(adapterPosition: Int)
}
