/*
 * Drives the reports screen: it loads server time, then the units, unit groups, geofences and
 * geofence groups, then the report templates, and caches each list in a nullable field that stays
 * null until its first successful load. After the lists are cached, it collects the saved report
 * execution properties and uses them to preselect a template and item on the view; a later user
 * choice goes through prepareReport, which reads the same cached lists. requestReport starts
 * report generation, saves the chosen template, item and orientation as the new execution
 * properties, and posts analytics. onReportRequested either fetches the finished report at once or
 * waits for a single REPORT_READY event.
 */
package app.report.template

import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.reports.ReportExecutionPropertiesDomain

import app.event.EventPublisher
import app.event.EventSubscriber
import app.event.EventType

import app.failure.Failure

import app.mapping.toTemplate
import app.mapping.toTemplateModels

import app.navigation.EventRegistry
import app.navigation.Navigator

import app.reports.interactor.ExecuteReportUseCase
import app.reports.interactor.GetReportPropertiesUseCase
import app.reports.interactor.GetReportTemplatesUseCase
import app.reports.interactor.GetReportsUseCase
import app.reports.interactor.ReportItemsUseCase
import app.reports.interactor.ReportsAvailabilityUseCase
import app.reports.interactor.SaveReportPropertiesUseCase

import app.usecase.sortByName
import com.jalberix.wialon.domain.entities.reports.Template
import com.jalberix.wialon.domain.entities.reports.ReportResult

import app.usecase2.PostAnalyticsEvent
import app.usecase2.ScreenViewTask
import app.usecase2.SessionStateTask

import kotlinx.coroutines.launch

import kotlin.math.ceil

class ReportsPresenter(
    subscriber: EventSubscriber,
    private val serverTime: SessionStateTask,
    private val generateReport: ExecuteReportUseCase,
    private val getTemplates: GetReportTemplatesUseCase,
    private val getItemsForReports: ReportItemsUseCase,
    private val getReport: GetReportsUseCase,
    private val navigator: Navigator,
    private val checkReport: ReportsAvailabilityUseCase,
    private val postAnalytics: PostAnalyticsEvent,
    private val eventObservable: EventPublisher,
    private val analyticsTrackScreen: ScreenViewTask,
    private val getReportExecutionProperties: GetReportPropertiesUseCase,
    private val saveReportExecutionProperties: SaveReportPropertiesUseCase
) : EventRegistry<ReportView>(subscriber), ReportPresenter {

    /**
     * Cached item lists, each sorted by name when loaded; the selection helpers read them and
     * treat null as "nothing loaded yet".
     */
    private var units: List<ItemModel>? = null
    private var groups: List<ItemModel>? = null
    private var geofences: List<ItemModel>? = null
    private var geofenceGroups: List<ItemModel>? = null
    /**
     * Overwritten by both loadTemplates and loadReportData; holds an empty list, not null, once
     * the server has returned no templates.
     */
    private var templates: List<TemplateModel>? = null
    /**
     * Changed only through onTemplateChosen; loadTemplates compares template names against it to
     * decide whether a full reload is needed.
     */
    private var currentTemplate: TemplateModel? = null

    override fun attachView(view: ReportView) {
        super.attachView(view)

        // Registered on every attach; each template update event triggers a template reload.
        subscribeOnce(EventType.REPORT_TEMPLATES_UPDATE) {
            loadTemplates()
        }
    }

    private fun loadTemplates() {
        getTemplates.execute { result ->
            result.fold({
            }, { templates ->
                ifViewAttached {
                    // Failures of the template fetch are ignored above. A full non-silent reload
                    // runs when the current template's name is missing from the new list; with no
                    // current template, only a template whose name is also null would count as a
                    // match.
                    if ((templates as List<Template>).isNotEmpty()) {
                        val templateModelList = toTemplateModels(templates)
                        this.templates = templateModelList

                        if (templateModelList?.firstOrNull { it.name == currentTemplate?.name } == null) {
                            reloadReportData(null, null, false)
                        }
                    } else {
                        // Storing an empty list lets the following reload reach the
                        // showTemplateEmpty branch of restoreExecutionState.
                        this.templates = mutableListOf()
                        reloadReportData(null, null, false)
                    }
                }
            })
        }
    }

    override fun reloadReportData(unitId: Long?, groupId: Long?, isSilent: Boolean) {
        // Server time is fetched first, and a failure here stops the whole chain, so no items or
        // templates are loaded.
        serverTime.execute { it.fold({}, {
            ifViewAttached { view ->
                view.showServerTime(it as ServerTime)
                // isSilent suppresses the showSuccess and showCancel calls, and
                // restoreExecutionState returns early for it, so a silent reload only refreshes
                // server time and the cached lists.
                if (!isSilent)
                    view.showSuccess()
                loadReportData(unitId, groupId, isSilent)
            }
        })}
    }

    private fun loadReportData(unitId: Long?, groupId: Long?, isSilent: Boolean) {

        // A failed item load calls showCancel unless silent and leaves the previously cached lists
        // in place.
        getItemsForReports.execute { result ->
            result.fold({ _ -> ifViewAttached { view -> if (!isSilent) view.showCancel() } }, { items ->
                units = items.units.map { item -> ItemModel(item.id, item.name, item.iconUrl, ItemType2.UNITS) }.sortByName()
                // Groups keep their unitIds; collectItemsForTemplate later reads them as itemIds
                // to expand group bindings into units.
                groups = items.groups.map { group -> ItemModel(group.id, group.name, group.iconUrl, ItemType2.GROUPS, group.unitIds) }.sortByName()
                // Geofences keep type and resourceId, because template bindings are matched on the
                // resourceId and id pair.
                geofences = items.geoFenceDomainEntities.map { geofence -> ItemModel(geofence.id, geofence.name, geofence.icon, ItemType2.GEOFENCES).apply {
                    type = geofence.type
                    resourceId = geofence.resourceId
                } }.sortByName()

                // Geofence groups carry no icon, only the resourceId needed for binding matching.
                geofenceGroups = items.geoFencesGroup.map { group -> ItemModel(group.geoFencesGroupId, group.name, null, ItemType2.GEOFENCES_GROUPS).apply {
                    resourceId = group.resourceId
                } }.sortByName()

                // Templates are fetched again so the restore below sees a list that matches the
                // freshly loaded items; a failure here is ignored, so neither the restore nor
                // showCancel runs.
                getTemplates.execute { result ->
                    result.fold({ _ -> }, {
                        this.templates = toTemplateModels(it as List<Template>)
                        scope.launch {
                            // The restore runs for every value the properties flow emits, not only
                            // the first one.
                            getReportExecutionProperties.observeProperties().collect { result ->
                                result.fold({ _ -> }, {
                                    restoreExecutionState(unitId, groupId, isSilent, it)
                                    if (isSilent.not()) {
                                        ifViewAttached { view ->
                                            view.showCancel()
                                        }
                                    }
                                })
                            }
                        }
                    })
                }
            })
        }
    }

    private fun restoreExecutionState(
        unitId: Long?,
        groupId: Long?,
        isSilent: Boolean,
        properties: ReportExecutionPropertiesDomain?,
    ) {
        // A silent reload never changes what the view shows.
        if (isSilent) return
        if (properties != null) {
            showOrientation(properties.reportOrientation)
        }
        when {
            // With no unit or group requested, the saved template is looked up by both id and
            // resourceId. For example, if the saved values are id 5 and resource 10, a template
            // with id 5 and resource 11 does not match, and the first template is used with
            // default item selection.
            unitId == null && groupId == null -> when {
                templates.isNullOrEmpty().not() -> {
                    val restoredTemplate = properties
                        ?.let { saved ->
                            templates!!.find { it.id == saved.reportTemplateId && it.resourceId == saved.reportTemplateResourceId }
                        }
                    if (properties == null || restoredTemplate == null) {
                        val template = templates?.firstOrNull() ?: return
                        markTemplateSelected(template)
                        selectTemplate(template)
                    } else {
                        markTemplateSelected(restoredTemplate)
                        restoreSelection(properties, restoredTemplate)
                    }
                }
                else -> ifViewAttached { view ->
                    view.showTemplateEmpty()
                }
            }
            // In this branch unitId is matched against unit ids, and groupId in the next branch
            // against group ids. Because unitId is checked first, groupId is ignored whenever
            // both are set.
            unitId != null -> {
                // If the unit id is not among the cached units, selectedUnit is null,
                // boundTemplates is empty and the first UNITS template is shown without any item.
                val selectedUnit: ItemModel? = units?.find { it.id == unitId }
                val boundTemplates = templates?.filter { it -> selectedUnit != null && it.unitBindings?.any { boundId ->  boundId == selectedUnit.id } == true }
                if (boundTemplates.isNullOrEmpty().not()) {
                    ifViewAttached { view ->
                        view.showTemplate(boundTemplates!!.first())
                    }
                } else {
                    templates?.firstOrNull { it.itemType == ItemType2.UNITS }?.let { template ->
                        ifViewAttached { view ->
                            view.showTemplate(template)
                        }
                    }
                }
                if (selectedUnit != null) {
                    ifViewAttached { view ->
                        view.showItem(selectedUnit)
                    }
                }
            }
            groupId != null -> {
                val selectedGroup: ItemModel? = groups?.find { it.id == groupId }
                // Works like the unit branch, except that the fallback template must also have no
                // group bindings at all.
                val boundTemplates = templates?.filter { it -> selectedGroup != null && it.groupsBindings?.any { boundId ->  boundId == selectedGroup.id } == true }
                if (boundTemplates.isNullOrEmpty().not()) {
                    ifViewAttached { view ->
                        view.showTemplate(boundTemplates!!.first())
                    }
                } else {
                    templates?.firstOrNull { it.itemType == ItemType2.GROUPS && it.groupsBindings == null }?.let { template ->
                        ifViewAttached { view ->
                            view.showTemplate(template)
                        }
                    }
                }
                if (selectedGroup != null) {
                    ifViewAttached { view ->
                        view.showItem(selectedGroup)
                    }
                }
            }
        }
    }

    /**
     * The saved orientation string is passed to the view through showFileName.
     */
    private fun showOrientation(reportOrientation: String) {
        ifViewAttached { view ->
            view.showFileName(reportOrientation)
        }
    }

    /**
     * Only updates the view; currentTemplate is changed only when onTemplateChosen is called.
     */
    private fun markTemplateSelected(template: TemplateModel) {
        ifViewAttached { view ->
            view.showTemplate(template)
        }
    }

    /**
     * Only posts an analytics event; no presenter state changes.
     */
    override fun setAutoRefresh(showMenuItem: Boolean) {
        postAnalytics.postEvent(AnalyticsEvent("report_orientation_menu"))
    }

    /**
     * Only posts an analytics event.
     */
    override fun onCancel() {
        postAnalytics.postEvent(AnalyticsEvent("report_unit_change"))
    }

    /**
     * Reports the screen view under a fixed screen name.
     */
    override fun trackScreenView() {
        val eventName = "path_reports"
        analyticsTrackScreen.setScreenName(eventName).execute {}
    }

    /**
     * Only posts an analytics event.
     */
    override fun onRefresh() {
        postAnalytics.postEvent(AnalyticsEvent("report_interval_custom"))
    }

    override fun onReportRequested() {
        // A failed availability check is handled like "not ready": the report is fetched after the
        // next REPORT_READY event, and only once.
        checkReport.execute { result ->
            result.fold({
                subscribeOnce(EventType.REPORT_READY) {
                    reloadReport()
                }
            }, { isReportReady ->
                if (isReportReady) reloadReport()
                else subscribeOnce(EventType.REPORT_READY) {
                    reloadReport()
                }
            })
        }
    }

    private fun reloadReport() {
        // On failure, REPORT_SHOWN is published before showProgress, the same way
        // handleReportError does for non-NotReady errors; on success, the report file is passed to
        // showMessage2.
        getReport.execute { it.fold({
            eventObservable.publish(EventType.REPORT_SHOWN)
            ifViewAttached { view -> view.showProgress() }
        }, { report -> ifViewAttached { view -> view.showMessage2((report as ReportResult).file) } })
        }
    }

    /**
     * Stores the template first and then picks an item from the lists matching its item type; the
     * analytics event is posted only for user-driven changes.
     */
    override fun prepareReport(currentTemplate: TemplateModel, item: ItemModel?, isUserChange: Boolean) {

        if (isUserChange) {
            postAnalytics.postEvent(AnalyticsEvent("report_type"))
        }

        onTemplateChosen(currentTemplate)

        when (currentTemplate.itemType) {
            ItemType2.UNITS -> selectUnit(currentTemplate, item)
            ItemType2.GROUPS -> selectGroup(currentTemplate, item)
            ItemType2.GEOFENCES -> selectGeofence(currentTemplate, item)
            ItemType2.GEOFENCES_GROUPS -> selectGeofenceGroup(currentTemplate, item)
        }
    }

    override fun onTemplateChosen(template: TemplateModel?) {
        currentTemplate = template
    }

    /*
        Collects the units bound to the template directly or through its unit groups.
     */
    private fun collectItemsForTemplate(template: TemplateModel): MutableList<ItemModel> {
        // Direct bindings come first, in the cached name order, and group-derived units are
        // appended without removing duplicates. Example: units A(1) and B(2), unitBindings [2],
        // and group 7 holding unit ids [1, 2] in unitsByGroupBindings give [B, A, B]. The result
        // is empty while units is null.
        val itemList = mutableListOf<ItemModel>()
        val binding = template.unitBindings
        val unitList = units?.let { unitsList ->
            binding?.let {
                unitsList.filter { unit -> binding.any {id -> id == unit.id } }
            }
        }

        unitList?.let {
            itemList.addAll(unitList)
        }

        template.unitsByGroupBindings?.forEach { id ->
            val group = groups?.find { it.id == id }
            group?.itemIds?.forEach {
                units?.find { item -> item.id == it }?.let {
                    itemList.add(it)
                }
            }
        }

        return itemList
    }

    /**
     * Used when no saved item applies. Groups fall back to the first group overall, units fall
     * back inside selectItem, and geofences and geofence groups show the empty item type when
     * nothing is bound.
     */
    private fun selectTemplate(template: TemplateModel) {
        when (template.itemType) {
            ItemType2.UNITS -> selectUnit(template, null)
            ItemType2.GROUPS -> {
                val sortedGroups = filterGroupsByTemplate(groups, template)
                val group: ItemModel? = if (sortedGroups.isNullOrEmpty().not()) {
                    sortedGroups!!.firstOrNull()
                } else {
                    groups?.firstOrNull()
                }

                showItemOrEmpty(group, ItemType2.GROUPS)
            }
            ItemType2.GEOFENCES -> {
                val sortedGeofences = filterGeofencesByTemplate(geofences, template)
                val geofence = sortedGeofences?.firstOrNull()
                showItemOrEmpty(geofence, ItemType2.GEOFENCES)
            }
            ItemType2.GEOFENCES_GROUPS -> {
                val sortedGeofenceGroups = filterGeofenceGroupsByTemplate(geofenceGroups, template)
                val geofenceGroup = sortedGeofenceGroups?.firstOrNull()
                showItemOrEmpty(geofenceGroup, ItemType2.GEOFENCES_GROUPS)
            }
        }
    }

    private fun selectUnit(template: TemplateModel, selectedUnit: ItemModel?) {
        val showedUnits = collectItemsForTemplate(template)
        selectItem(showedUnits, units, selectedUnit, ItemType2.UNITS)
    }

    private fun selectGroup(template: TemplateModel, selectedGroup: ItemModel?) {
        val sortedGroups = filterGroupsByTemplate(groups, template)
        selectItem(sortedGroups, groups, selectedGroup, ItemType2.GROUPS)
    }

    private fun selectGeofence(template: TemplateModel, selectedGeofence: ItemModel?) {
        val sortedGeofences = filterGeofencesByTemplate(geofences, template)
        selectItem(sortedGeofences, geofences, selectedGeofence, ItemType2.GEOFENCES)
    }

    private fun selectGeofenceGroup(template: TemplateModel, selectedGeofenceGroup: ItemModel?) {
        val sortedGeoFenceGroups = filterGeofenceGroupsByTemplate(geofenceGroups, template)
        selectItem(sortedGeoFenceGroups, geofenceGroups, selectedGeofenceGroup, ItemType2.GEOFENCES_GROUPS)
    }

    /**
     * Returns an empty list, not null, when the template or its bindings are null; it returns null
     * only when groups is null.
     */
    private fun filterGroupsByTemplate(groups: List<ItemModel>?, template: TemplateModel?): List<ItemModel>? {
        return groups?.filter { group -> template?.groupsBindings?.any { id -> id == group.id } == true }
    }

    // Bindings have the form "<resourceId>_<itemId>".
    private fun filterGeofencesByTemplate(geofences: List<ItemModel>?, template: TemplateModel?): List<ItemModel>? {
        // Parts after the second are ignored, and a non-numeric part makes toLong throw. Example:
        // "12_34" matches the geofence with resourceId 12 and id 34.
        return geofences?.filter { geofenceModel ->
            template?.geoFencesBinding?.find { binding ->
                val splittedBinding = binding.split("_")
                val resourceId = splittedBinding.getOrNull(0)?.toLong()
                val itemId = splittedBinding.getOrNull(1)?.toLong()
                resourceId == geofenceModel.resourceId && itemId == geofenceModel.id
            } != null
        }
    }

    /**
     * Uses the same "<resourceId>_<itemId>" parsing and matching as filterGeofencesByTemplate,
     * applied to geofence groups.
     */
    private fun filterGeofenceGroupsByTemplate(groups: List<ItemModel>?, template: TemplateModel?): List<ItemModel>? {
        return groups?.filter { group ->
            template?.geoFencesGroupBinding?.find { binding ->
                val splittedBinding = binding.split("_")
                val resourceId = splittedBinding.getOrNull(0)?.toLong()
                val itemId = splittedBinding.getOrNull(1)?.toLong()
                resourceId == group.resourceId && itemId == group.id
            } != null
        }
    }

    /**
     * Precedence: keep the current item if it is in the filtered list. If the filtered list is
     * empty, keep any current item. Otherwise show the first filtered item, else the first item of
     * the original list, else the empty state. Example: with filtered [B] and current A, B is
     * shown; with filtered empty, no current item and original [A, C], A is shown.
     */
    private fun selectItem(itemList: List<ItemModel>?, originalList: List<ItemModel>?, currentItem: ItemModel?, itemType: ItemType2) {

        val item = if (!itemList.isNullOrEmpty()) {
            itemList.first()
        } else {
            if (originalList.isNullOrEmpty()) {
                null
            } else {
                originalList.first()
            }
        }

        // The current item is still available for the template, keep it.
        if (!itemList.isNullOrEmpty() && itemList.any { currentItem != null && it.id == currentItem.id }) return

        // A current item survives even when the template binds nothing of its type.
        if (itemList.isNullOrEmpty() && currentItem != null) return

        showItemOrEmpty(item, itemType)
    }

    /**
     * Null means nothing fits, so the view gets only the item type and can show an empty
     * selection.
     */
    private fun showItemOrEmpty(item: ItemModel?, itemType: ItemType2) {
        if (item == null) {
            ifViewAttached { view -> view.showItemType(itemType) }
        } else {
            ifViewAttached { view -> view.showItem(item) }
        }
    }

    private fun restoreSelection(properties: ReportExecutionPropertiesDomain, template: TemplateModel) {
        val id = properties.itemId
        val resourceId = properties.itemResourceId

        // The saved item is looked up among the template's bound items first and then in the full
        // list. Only geofences also require a matching resourceId; geofence groups are matched by
        // id alone.
        val restoredItem = when (template.itemType) {
            ItemType2.UNITS -> {
                collectItemsForTemplate(template).find { it.id == id } ?: units?.find { it.id == id }
            }
            ItemType2.GROUPS -> {
                filterGroupsByTemplate(groups, template)?.find { it.id == id } ?: groups?.find { it.id == id }
            }
            ItemType2.GEOFENCES -> {
                filterGeofencesByTemplate(geofences, template)?.find { it.id == id && it.resourceId == resourceId } ?: geofences?.find { it.id == id && it.resourceId == resourceId }
            }
            ItemType2.GEOFENCES_GROUPS -> {
                filterGeofenceGroupsByTemplate(geofenceGroups, template)?.find { it.id == id } ?: geofenceGroups?.find { it.id == id }
            }
        }

        // A saved item that no longer exists falls back to the template's default selection.
        if (restoredItem == null) {
            selectTemplate(template)
            return
        }

        ifViewAttached { view -> view.showItem(restoredItem) }
    }

    override fun requestReport(
        resourceId: Long,
        subResourceId: Long?,
        name: String,
        template: TemplateModel,
        timeBegin: Long,
        timeEnd: Long,
        serverTime: ServerTime,
        timePreset: String,
        pageOrientation: String
    ) {
        // Generation runs asynchronously; both outcomes reach the view only if it is still
        // attached.
        generateReport.withParameters(resourceId, subResourceId, name, template.toTemplate(), timeBegin, timeEnd, pageOrientation)
            .execute { result ->
                result.fold(
                    { error -> ifViewAttached { view -> handleReportError(view, error) } },
                    { report -> ifViewAttached { view -> view.showMessage2((report as ReportResult).file) } }
                )
            }
        // Properties are saved right after generation starts, whatever its outcome. The resourceId
        // argument is stored as itemId and subResourceId as itemResourceId, which is how
        // restoreSelection reads them back.
        saveReportExecutionProperties.save(
            ReportExecutionPropertiesDomain(
                reportTemplateId = template.id,
                reportTemplateResourceId = template.resourceId,
                itemId = resourceId,
                itemResourceId = subResourceId,
                reportOrientation = pageOrientation
            )
        )
        // 86400000 ms is one day, so the span is rounded up to whole days. Example: a 36-hour span
        // gives 1.5, which rounds up to 2.
        val daysFrom = ceil((timeEnd - timeBegin) / 86400000.0).toInt()
        // A one-day span that began less than 24 hours before server time is reported as 0; every
        // other span keeps its day count.
        val preFromDay = if (daysFrom == 1 && (serverTime.timeInMs - timeBegin) < 86400000)  0 else daysFrom
        // Days from the start of the interval to server time, rounded up and posted minus one.
        // Example: 3 days and 1 hour gives 4, so 3 is posted.
        val offset = ceil((serverTime.timeInMs - timeBegin) / 86400000.0).toInt()
        postAnalytics.postEvent(AnalyticsEvent("report_execute", "days", preFromDay.toString()))
        val reportType = when (template.itemType) {
            ItemType2.UNITS -> "avl_unit"
            ItemType2.GROUPS -> "avl_unit_group"
            ItemType2.GEOFENCES -> "avl_geozone"
            ItemType2.GEOFENCES_GROUPS -> "avl_geozones_group"
            else -> ""
        }
        postAnalytics.postEvent(AnalyticsEvent("report_execute", "report_type", reportType))
        postAnalytics.postEvent(AnalyticsEvent("report_execute", "report_offset", (offset - 1).toString()))
        // Only the analytics value is normalized; generateReport received pageOrientation
        // unchanged.
        val orientationType = if (pageOrientation == "landscap") "landscape" else pageOrientation
        postAnalytics.postEvent(AnalyticsEvent("report_execute", "orientation_type", orientationType))
    }

    private fun handleReportError(view: ReportView, error: Failure) {
        // NotReady only hides progress; every other failure publishes REPORT_SHOWN and then calls
        // showProgress.
        if (error is Failure.NotReady) {
            view.hideProgress()
        } else {
            eventObservable.publish(EventType.REPORT_SHOWN)
            view.showProgress()
        }
    }

    override fun onError(filePath: String) {
        // Opens the file at the given path through the navigator and then publishes REPORT_SHOWN.
        navigator.openFile(filePath)
        eventObservable.publish(EventType.REPORT_SHOWN)
    }

    override fun onFileUriChosen(analyticCalendarPreset: String) {
        // Posts the chosen calendar preset under the datePeriod key.
        postAnalytics.postEvent(AnalyticsEvent("report_interval_preset", "datePeriod", analyticCalendarPreset))
    }
}
