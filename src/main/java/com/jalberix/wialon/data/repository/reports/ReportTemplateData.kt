/*
 * Report template record; bindings default to null and may be set afterwards.
 */
package com.jalberix.wialon.data.repository.reports

class ReportTemplateData(
    val id: Long,
    val itemType: ItemTypeData,
    val name: String,
    val resourceId: Long,
    var bindings: BindingData? = null
)
