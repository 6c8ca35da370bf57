package com.jalberix.wialon.domain.entities.reports

/**
 * Path of the saved report file.
 */
data class ReportResult(
    val file: String
)
