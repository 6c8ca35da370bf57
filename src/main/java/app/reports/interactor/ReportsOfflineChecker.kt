/*
 * Returns true exactly when the repository reports that no report is running.
 */
package app.reports.interactor

import app.gateway.ReportRepository

class ReportsOfflineChecker(
    private val reportsRepository: ReportRepository
) {

    fun isDisconnected(): Boolean {
        return !reportsRepository.isReportRunning()
    }
}
