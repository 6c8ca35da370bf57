package com.jalberix.wialon.remote.model.reports

import com.google.gson.annotations.SerializedName

/**
 * Gson model of a resource report template ("rep"): id, name and the item type it reports on
 * ("ct"). resourceId is set by the parser.
 */
class ReportTemplateModel(
    @SerializedName("id")
    val id: Long = 0,
    @SerializedName("n")
    val name: String = "",
    @SerializedName("ct")
    val templateType: String = "",
    var resourceId: Long? = null
) {
    companion object {
        /**
         * A template the server listed without data: only its id.
         */
        fun createEmpty(id: Int) = ReportTemplateModel(id = id.toLong())
    }
}
