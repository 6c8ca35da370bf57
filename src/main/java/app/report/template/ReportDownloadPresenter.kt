/*
 * Presenter for the PDF screen that hands file sharing to ShareHelper and reports user actions as
 * analytics events.
 */
package app.report.template

import app.navigation.ShareHelper
import app.reports.interactor.ExecuteReportUseCase
import app.usecase2.PostAnalyticsEvent
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import app.mvp.BasePresenter

class ReportDownloadPresenter(
    private val generateReport: ExecuteReportUseCase,
    private val intentNavigator: ShareHelper,
    private val analyticsPostEvent: PostAnalyticsEvent
) : BasePresenter<PdfView>(), PdfPresenter {

    override fun shareFile(filePath: String) {
        intentNavigator.sharePdfFile(filePath)
    }

    override fun onAction(name: String) {
        // Posts an AnalyticsEvent built from the name and ignores the result through an empty
        // callback.
        analyticsPostEvent.withEvent(AnalyticsEvent(name)).execute {}
    }

}
