package com.jalberix.wialon.data.repository.reports

/**
 * Report settings of a resource as read from the server; any value may be absent.
 */
data class ReportsSettingsData(
    val speedingMode: Int?,
    val speedLimit: Int?,
    val speedingMinDuration: Int?,
    val maxMessagesInterval: Int?
)
