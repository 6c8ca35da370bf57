/*
 * Sends the report service calls as form posts to "<endpoint>/wialon/ajax.html" through the
 * private post helper, which throws for non-success statuses, and turns JSON error objects in the
 * replies into failed ApiResults. prepareReport has to run before renderPdf under the same sid,
 * because the export reads the report that the server kept from the execution.
 */
package app.reports

import app.batch.BatchBuilder
import app.network.ApiClient
import app.network.ApiRepository
import app.network.ApiResult
import app.network.ErrorOnlyResponseParser
import app.network.parseError
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalberix.wialon.remote.item.parseReportSettings
import com.jalberix.wialon.remote.model.reports.ReportSettingsModel
import okhttp3.Response

class ReportsApiImpl(
    private val client: ApiClient
) : ApiRepository(), ReportsApi {

    override fun prepareReport(endpoint: String, paramsJson: String, sid: String): ApiResult<Unit> =
        executeSafely {
            val response = post(endpoint, "report/exec_report", paramsJson, sid)
            // The whole body is read as text and parsed only for an error; anything else in it is
            // discarded, and success carries Unit.
            val error = parseError(response.body?.string()?.let { JsonParser.parseString(it) })
            if (error != null) ApiResult(error) else ApiResult(Unit)
        }

    /**
     * The server answers with the file itself, or with a JSON error object when the export fails.
     */
    override fun renderPdf(endpoint: String, paramsJson: String, sid: String): ApiResult<ByteArray> =
        executeSafely {
            val response = post(endpoint, "report/export_result", paramsJson, sid)
            // A missing body becomes zero bytes, which skips the error check and is returned as a
            // successful empty file.
            val bytes = response.body?.bytes() ?: ByteArray(0)
            // Only a body whose first byte is '{' is parsed as JSON; if that JSON holds no error,
            // its bytes are still returned as the file.
            val error = if (bytes.isNotEmpty() && bytes[0] == '{'.code.toByte()) {
                parseError(JsonParser.parseString(String(bytes, Charsets.UTF_8)))
            } else {
                null
            }
            if (error != null) ApiResult(error) else ApiResult(bytes)
        }

    override fun getReportSettings(endpoint: String, paramsJson: String, sid: String): ApiResult<ReportSettingsModel> =
        executeSafely { parseReportSettings(post(endpoint, "unit/get_report_settings", paramsJson, sid)) }

    /**
     * This only appends a call to builder; the method itself sends nothing.
     */
    override fun removeReportsLayer(builder: BatchBuilder, gson: Gson): BatchBuilder {
        val params = JsonObject()
        params.addProperty("layerName", REPORTS_LAYER_NAME)
        builder.addCall("render/remove_layer", params, ErrorOnlyResponseParser(gson))
        return builder
    }

    /**
     * Shared by the three direct calls; each caller reads the body of the returned response
     * itself.
     */
    private fun post(endpoint: String, svc: String, paramsJson: String, sid: String): Response {
        val params = ApiClient.QueryParams().apply {
            addParam("svc", svc)
            addParam("params", paramsJson)
            addParam("sid", sid)
        }
        val response = client.postForm("$endpoint/wialon/ajax.html", params)
        if (!response.isSuccessful) throwForResponse(response)
        return response
    }

    companion object {
        private const val REPORTS_LAYER_NAME = "reports_layer"
    }
}
