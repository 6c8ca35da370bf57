package app.report

import app.network.ApiResult
import app.network.ErrorParser
import app.network.ResponseParser
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jalberix.wialon.data.repository.reports.ReportTemplateDetailsData
import com.jalberix.wialon.remote.item.toBindingData
import com.jalberix.wialon.remote.item.toReportTemplateDetailsData
import com.jalberix.wialon.remote.model.reports.ReportBindingModel
import com.jalberix.wialon.remote.model.reports.ReportTemplateDetailsModel

/**
 * Parses the answer of report/get_report_data: an array of templates, each with its id ("id"),
 * name ("n"), type ("ct") and the items it is bound to ("bind", keyed by item kind). Units and
 * groups are bound by id; geofences and geofence groups by "resourceId_id" strings.
 */
class ReportDataParser(gson: Gson) : ResponseParser<List<ReportTemplateDetailsData>>(gson) {

    override fun parseElement(element: JsonElement?): ApiResult<List<ReportTemplateDetailsData>> {
        val error = ErrorParser.parseError(element)
        if (error != null) {
            return ApiResult(error)
        }
        val templates = element?.takeIf { it.isJsonArray }?.asJsonArray ?: return ApiResult(emptyList())
        return ApiResult(templates.map { item ->
            val json = item.asJsonObject
            val model = getGson().fromJson(json, ReportTemplateDetailsModel::class.java)
            val bind = json.get("bind")?.takeIf { it.isJsonObject }?.asJsonObject
            model.toReportTemplateDetailsData(
                ReportBindingModel(
                    unitBindings = bind?.longs("avl_unit"),
                    groupBindings = bind?.longs("avl_unit_group"),
                    unitsByGroupBinding = bind?.longs("avl_unit_group_units"),
                    geoFencesBinding = bind?.strings("avl_geozone"),
                    geoFencesGroupBinding = bind?.strings("avl_geozones_group")
                ).toBindingData()
            )
        })
    }

    private fun JsonObject.longs(key: String): List<Long>? =
        get(key)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asLong }

    private fun JsonObject.strings(key: String): List<String>? =
        get(key)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString }
}
