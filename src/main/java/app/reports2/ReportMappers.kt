/*
 * Converts report data objects from the repository layer into domain report settings and
 * templates, copying fields one to one by name.
 */
package app.reports2

import com.jalberix.wialon.data.repository.reports.ReportTemplateData
import com.jalberix.wialon.data.repository.reports.ReportsSettingsData
import com.jalberix.wialon.domain.entities.reports.Bindings
import com.jalberix.wialon.domain.entities.reports.ItemType
import com.jalberix.wialon.domain.entities.reports.ReportsSettings
import com.jalberix.wialon.domain.entities.reports.Template

fun ReportsSettingsData.toReportsSettings() = ReportsSettings(
    speedingMode = speedingMode,
    speedLimit = speedLimit,
    speedingMinDuration = speedingMinDuration,
    maxMessagesInterval = maxMessagesInterval
)

fun ReportTemplateData.toTemplate() = Template(
    id = id,
    itemType = ItemType.valueOf(itemType.name),
    name = name,
    resourceId = resourceId,
    bindings = Bindings(
        unitBindings = bindings?.unitBindings,
        groupBindings = bindings?.groupBindings,
        unitsByGroupBindings = bindings?.unitsByGroupBindings,
        geoFencesBinding = bindings?.geoFencesBinding,
        geoFencesGroupBinding = bindings?.geoFencesGroupBinding
    )
)

fun Collection<ReportTemplateData>.toTemplates(): List<Template> = map { it.toTemplate() }
