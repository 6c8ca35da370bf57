package com.jalberix.wialon.remote.model.reports

/**
 * Gson model of the report settings reply; absent keys stay null.
 */
class ReportSettingsModel(
    val speedingMode: Int? = null,
    val speedLimit: Int? = null,
    val speedingMinDuration: Int? = null,
    val maxMessagesInterval: Int? = null
)
