package com.jalberix.wialon.remote.model.reports

/**
 * Items a report template is bound to; a null list means no binding of that kind.
 */
class ReportBindingModel(
    val unitBindings: List<Long>? = null,
    val groupBindings: List<Long>? = null,
    val unitsByGroupBinding: List<Long>? = null,
    val geoFencesBinding: List<String>? = null,
    val geoFencesGroupBinding: List<String>? = null
)
