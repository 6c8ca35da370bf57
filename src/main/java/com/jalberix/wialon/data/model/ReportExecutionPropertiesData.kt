/*
 * Holds the parameters for running one report template on one item; itemResourceId may be null.
 */
package com.jalberix.wialon.data.model

data class ReportExecutionPropertiesData(
    val reportTemplateId: Long,
    val reportTemplateResourceId: Long,
    val itemId: Long,
    val itemResourceId: Long?,
    val reportOrientation: String
)
