package app.reports

import app.batch.BatchBuilder
import app.network.ApiResult
import com.google.gson.Gson
import com.jalberix.wialon.remote.model.reports.ReportSettingsModel

/**
 * Report calls of the server API. The direct calls post to "<endpoint>/wialon/ajax.html" with the
 * caller's params JSON and the session id sid; removeReportsLayer only appends a call to a batch.
 */
interface ReportsApi {
    /**
     * Executes a report template on the server; the result stays there for renderPdf.
     */
    fun prepareReport(endpoint: String, paramsJson: String, sid: String): ApiResult<Unit>

    /**
     * Exports the report executed last under the same sid, returning the file's bytes.
     */
    fun renderPdf(endpoint: String, paramsJson: String, sid: String): ApiResult<ByteArray>

    fun getReportSettings(endpoint: String, paramsJson: String, sid: String): ApiResult<ReportSettingsModel>

    fun removeReportsLayer(builder: BatchBuilder, gson: Gson): BatchBuilder
}
