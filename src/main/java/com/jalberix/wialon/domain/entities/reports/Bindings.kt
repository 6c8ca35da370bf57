package com.jalberix.wialon.domain.entities.reports

/**
 * Items a report template is bound to; a null list means no binding of that kind.
 */
data class Bindings(
    val unitBindings: List<Long>?,
    val groupBindings: List<Long>?,
    val unitsByGroupBindings: List<Long>?,
    val geoFencesBinding: List<String>?,
    val geoFencesGroupBinding: List<String>?
)
