/*
 * Lists report templates, reads settings per template, runs a report, and exposes whether a report
 * is running and its last result.
 */
package app.gateway

import app.errors.RequestException
import com.jalberix.wialon.domain.entities.reports.ReportResult
import com.jalberix.wialon.domain.entities.reports.ReportsSettings
import com.jalberix.wialon.domain.entities.reports.Template
import app.usecase.ApiException
import java.io.IOException

interface ReportRepository {
    fun getReportSettings(templateId: Long): ReportsSettings
    fun getTemplates(): List<Template>
    /**
     * executeReport can throw RequestException, IOException or ApiException. settings and isRoute
     * are passed as strings, and the time range as two Long bounds.
     */
    @Throws(RequestException::class, IOException::class, ApiException::class)
    fun executeReport(template: Long, destination: Long, settings: String, type: Template, startTime: Long, endTime: Long, isRoute: String): ReportResult
    fun isReportRunning(): Boolean
    fun getLastReportResult(): ReportResult
}
