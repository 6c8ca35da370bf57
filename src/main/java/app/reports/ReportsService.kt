/*
 * Builds JSON request bodies for the reports API, sends them with the session id and unwraps the
 * responses through ResponseUnwrapper. renderReport makes two calls in order: it first prepares a
 * report for one object, template and time interval, then requests the rendered output as bytes.
 * getReportsSettings fetches settings for one item and maps them with toSettingsData.
 */
package app.reports

import app.network.ResponseUnwrapper
import app.reports2.ReportsRemoteSource
import ui.UrlHelper
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.jalberix.wialon.data.repository.reports.ReportsSettingsData

class ReportsService(private val reportsApi: ReportsApi, private val urlHelper: UrlHelper): ResponseUnwrapper(), ReportsRemoteSource {

    override fun renderReport(objectId: Long, resourceId: Long, templateId: Long, from: Long,
                              to: Long, tzOffset: Int, lang: String, pageOrientation: String,
                              sid: String, objectConfigSecID: Long): ByteArray {
        val reportJson = JsonObject()
        reportJson.addProperty("reportResourceId", resourceId)
        reportJson.addProperty("reportTemplateId", templateId)
        reportJson.addProperty("reportObjectId", objectId)
        reportJson.addProperty("reportObjectSecId", objectConfigSecID)
        // tzOffset, from and to are divided by 1000 with integer division, so millisecond inputs
        // become seconds. A tzOffset of 10800000 is sent as 10800, and 1500 ms becomes 1.
        reportJson.addProperty("tzOffset", tzOffset / 1000)
        reportJson.addProperty("language", lang)

        reportJson.add("reportTemplate", JsonNull.INSTANCE)

        val interval = JsonObject()
        interval.addProperty("from", from / 1000)
        interval.addProperty("to", to / 1000)
        interval.addProperty("flags", 0)
        reportJson.add("interval", interval)

        // The prepare response is unwrapped but its value is not kept. The render request then
        // follows with the same sid.
        val prepareReportResponse = reportsApi.prepareReport(urlHelper.baseUrl(), reportJson.toString(), sid)
        unwrap(prepareReportResponse)

        val pdf = JsonObject()
        pdf.addProperty("format", 2)
        pdf.addProperty("compress", "0")
        pdf.addProperty("pageOrientation", pageOrientation)
        pdf.addProperty("pageSize", "a4")
        pdf.addProperty("pageWidth", "0")
        pdf.addProperty("attachMap", "1")
        pdf.addProperty("extendBounds", "0")
        pdf.addProperty("hideMapBasis", "0")
        pdf.addProperty("outputFileName", "Online_report")

        val pdfResponse = reportsApi.renderPdf(urlHelper.baseUrl(), pdf.toString(), sid)
        return unwrap(pdfResponse)
    }

    override fun getReportsSettings(itemId: Long, sid: String): ReportsSettingsData {
        val settingsJson = JsonObject()
        settingsJson.addProperty("itemId", itemId)
        val reportsSettings = reportsApi.getReportSettings(urlHelper.baseUrl(), settingsJson.toString(), sid)
        return unwrap(reportsSettings).toSettingsData()
    }
}
