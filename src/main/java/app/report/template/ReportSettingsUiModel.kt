package app.report.template

/**
 * Holds a list of unit ids with from and to millisecond times.
 */
data class ReportSettingsUiModel(
        val unitIds: List<Long>,
        val fromInMs: Long,
        val toInMs: Long
) {

}
