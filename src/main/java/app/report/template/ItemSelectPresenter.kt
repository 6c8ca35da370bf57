/*
 * Declares the presenter contract for picking an item, bound to an ItemSelectView.
 */
package app.report.template

import app.mvp.BasePresenter2

interface ItemSelectPresenter : BasePresenter2<ItemSelectView> {
    fun bindTemplate(template: TemplateModel?, item: ItemModel?)
    fun selectItem(name: String, position: Int)
}
