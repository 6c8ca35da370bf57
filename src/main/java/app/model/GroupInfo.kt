package app.model

/**
 * A unit group as the group list shows it; units and unitIds are kept in the same order.
 */
class GroupInfo(
    val id: Long,
    val name: String,
    val iconUrl: String?,
    val units: MutableList<UnitModel> = mutableListOf(),
    val unitIds: MutableList<Long> = mutableListOf(),
    val hasCommands: Boolean = false,
    val hasReportTemplates: Boolean = false,
)
