/*
 * Declares what the report screen can display: the chosen template, item type, item, file name and
 * server time, plus messages, progress, success, cancellation and an empty-template state. It also
 * has one showReport call that redraws the whole form from possibly null values.
 */
package app.report.template

import app.navigation.LoadingView
import com.jalberix.wialon.domain.entities.ServerTime
import app.report.template.ReportOrientationDialog.Companion.Orientation as ReportOrientation

interface ReportView : LoadingView {
    fun showTemplate(template: TemplateModel)
    fun showReport(
        template: TemplateModel?, item: ItemModel?,
        intervalFrom: Long?, intervalTo: Long?, serverTime: ServerTime?,
        isReportGenerating: Boolean, orientation: ReportOrientation?
    )
    fun showItemType(itemType: ItemType2)
    fun showItem(item: ItemModel)
    fun showFileName(fileName: String)
    fun showServerTime(serverTime: ServerTime)
    fun showMessage2(message: String)
    fun showCancel()
    fun showProgress()
    fun hideProgress()
    fun showSuccess()
    fun showTemplateEmpty()
}
