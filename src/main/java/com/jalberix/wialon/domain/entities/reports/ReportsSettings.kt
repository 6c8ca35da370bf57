package com.jalberix.wialon.domain.entities.reports

/**
 * Report settings of a resource; any value may be absent.
 */
data class ReportsSettings(
    val speedingMode: Int?,
    val speedLimit: Int?,
    val speedingMinDuration: Int?,
    val maxMessagesInterval: Int?
)
