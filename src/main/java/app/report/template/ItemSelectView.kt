/*
 * Declares the view contract that shows a list of ItemModel entries and closes.
 */
package app.report.template

import app.mvp.View2

interface ItemSelectView : View2 {
    fun close()
    fun showItems(items: List<ItemModel>)
}
