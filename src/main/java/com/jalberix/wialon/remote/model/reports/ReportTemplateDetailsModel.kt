package com.jalberix.wialon.remote.model.reports

import com.google.gson.annotations.SerializedName

/**
 * Gson model of a report template's details: id, name and item type ("ct").
 */
class ReportTemplateDetailsModel(
    @SerializedName("id")
    val id: Long = 0,
    @SerializedName("n")
    val name: String = "",
    @SerializedName("ct")
    val templateType: String = ""
)
