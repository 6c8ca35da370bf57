/*
 * Declares the report screen's presenter: choosing a template and item, requesting and preparing a
 * report over a time range, refreshing and auto-refresh, picking the output file URI and
 * cancelling. Update events arrive through UpdateEventListener.
 */
package app.report.template

import app.navigation.UpdateEventListener
import com.jalberix.wialon.domain.entities.ServerTime
import app.mvp.BasePresenter2

interface ReportPresenter : BasePresenter2<ReportView>, UpdateEventListener {
    fun onTemplateChosen(template: TemplateModel?)
    fun onError(leastMessage: String)
    fun onReportRequested()
    fun requestReport(
        resId: Long,
        itemId: Long?,
        templateNotify: String,
        reportTemplate: TemplateModel,
        timeFrom: Long,
        timeTo: Long,
        serverTime: ServerTime,
        orient: String,
        reportFileName: String
    )
    fun prepareReport(template: TemplateModel, item: ItemModel?, refresh: Boolean)
    /**
     * Either id may be null. isSilent defaults to false.
     */
    fun reloadReportData(unitId: Long?, groupId: Long?, isSilent: Boolean = false)
    fun setAutoRefresh(refresh: Boolean)
    fun onRefresh()
    fun onFileUriChosen(fileUri: String)
    fun onCancel()
}
