package com.jalberix.wialon.domain.entities.reports

/**
 * Last executed report: its template, the item it ran on and the page orientation.
 */
data class ReportExecutionPropertiesDomain(
    val reportTemplateId: Long,
    val reportTemplateResourceId: Long,
    val itemId: Long,
    val itemResourceId: Long?,
    val reportOrientation: String
)
