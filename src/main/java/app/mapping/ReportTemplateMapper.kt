/*
 * Converts report templates between domain Template and TemplateModel. Bindings is flattened into
 * separate fields one way and rebuilt the other way, and item types are matched across the two
 * enums by constant name.
 */
package app.mapping

import app.report.template.ItemType2
import app.report.template.TemplateModel
import com.jalberix.wialon.domain.entities.reports.Bindings
import com.jalberix.wialon.domain.entities.reports.ItemType
import com.jalberix.wialon.domain.entities.reports.Template

/**
 * Transforms [templates] into [TemplateModel] list.
 */
fun toTemplateModels(templates: Collection<Template>?): List<TemplateModel>? = templates?.map { it.toTemplateModel() }

/**
 * Transforms [Template] into [TemplateModel].
 */
fun Template.toTemplateModel(): TemplateModel {
    // valueOf throws IllegalArgumentException when ItemType2 has no constant with that name; null
    // bindings make every binding field null.
    return TemplateModel(id, ItemType2.valueOf(itemType.name), name, resourceId, bindings?.unitBindings,
            bindings?.groupBindings, bindings?.unitsByGroupBindings,
            bindings?.geoFencesBinding, bindings?.geoFencesGroupBinding)
}

/**
 * Transforms [TemplateModel] into domain [Template].
 */
fun TemplateModel.toTemplate(): Template {
    // A Bindings is always created, so null bindings return as a Bindings of null fields.
    val templateBindings = Bindings(unitBindings, groupsBindings, unitsByGroupBindings,
            geoFencesBinding, geoFencesGroupBinding)
    return Template(id, ItemType.valueOf(itemType.name), name, resourceId, templateBindings)
}

object ReportTemplateMapper {
    fun toTemplateModel(template: Template) = template.toTemplateModel()
}
