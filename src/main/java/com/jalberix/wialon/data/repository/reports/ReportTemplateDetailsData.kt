/*
 * Template details with a string type; resourceId starts null and can be assigned later.
 */
package com.jalberix.wialon.data.repository.reports

class ReportTemplateDetailsData(
    val id: Long,
    val name: String,
    val templateType: String,
    val bindings: BindingData?,
    var resourceId: Long? = null
)
