/*
 * Loads report templates and finds the one matching the requested template's id and resource id.
 * Depending on its item type, it fetches units, groups with units, geofences or geofence groups
 * and shows them in an ItemSelectView. The matched model is kept in selection, and the show
 * methods later read it to filter results by its bindings. A failed load of any kind closes the
 * view, and results that arrive while no view is attached are dropped. selectItem stands apart and
 * only posts an analytics event.
 */
package app.report.template

import app.failure.Failure
import app.list.rangeLabel
import app.mapping.GroupMapper
import app.mapping.ReportTemplateMapper
import app.model.GeoFenceMapper
import app.geofence.commands.GetAllGeoFencesGroupsTask
import app.geofence.commands.GetAllGeoFencesTask
import app.mvp.BasePresenter
import app.reports.interactor.GetReportTemplatesUseCase
import app.reports.interactor.GetReportUnitsUseCase
import app.usecase.Either
import app.usecase.NaturalOrderComparator
import app.usecase2.PostAnalyticsEvent
import app.usecase2.UnitListWithCountTask
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.Group
import com.jalberix.wialon.domain.entities.SimpleUnit
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup
import com.jalberix.wialon.domain.entities.reports.Template

class ResourceBindingsPresenter(
    private val getUnitsForBindings: GetReportUnitsUseCase,
    private val getGroupsAndUnits: UnitListWithCountTask,
    private val getTemplates: GetReportTemplatesUseCase,
    private val getGeoFencesGroups : GetAllGeoFencesGroupsTask,
    private val getGeoFences: GetAllGeoFencesTask,
    private val postAnalyticsEvent: PostAnalyticsEvent
) : BasePresenter<ItemSelectView>(), ItemSelectPresenter {

    /**
     * Set by handleTemplates before any fetch starts, so the fetch callbacks read the template
     * that triggered them; a later bindTemplate overwrites it for any callbacks still pending.
     */
    private var selection: TemplateModel? = null
    override fun bindTemplate(templateModel: TemplateModel?, itemModel: ItemModel?) {
        // The template lookup is asynchronous; its result goes to handleTemplatesResource together
        // with the requested model.
        getTemplates.execute { handleTemplatesResource(templateModel, it) }
    }

    /**
     * Only the rangeLabel value of count is posted, never the raw count.
     */
    override fun selectItem(itemType: String, count: Int) {
        postAnalyticsEvent
                .withEvent(AnalyticsEvent("search", itemType, rangeLabel(count)))
                .execute(this::onSearchTracked)
    }

    /**
     * The outcome of the analytics post is ignored, whether it succeeds or fails.
     */
    private fun onSearchTracked(result: Either<Failure, Unit>) {
    }

    private fun handleTemplatesResource(templateModel: TemplateModel?, templs: Either<Failure, Any>) {
        templs.fold(this::handleTemplatesError) { handleTemplates(templateModel,it as List<Template>) }
    }

    /**
     * A failed template load closes the view.
     */
    private fun handleTemplatesError(error: Failure) {
        ifViewAttached { it.close() }
    }

    private fun handleTemplates(templateModel: TemplateModel?, tList: List<Template>) {
        // A match needs a non-null templateModel with equal id and resourceId; otherwise selection
        // becomes null.
        val selection = tList.firstOrNull { (templateModel != null && it.id == templateModel.id && it.resourceId == templateModel.resourceId) }
            .let { it?.let { ReportTemplateMapper.toTemplateModel(it) } }
        this.selection = selection
        // A null selection, or an item type not listed here, falls to else, so nothing is fetched
        // and the view is left unchanged.
        when (selection?.itemType) {
            ItemType2.UNITS -> {
                // Both kinds of unit bindings are passed to the use case, and its result is shown
                // without further filtering here.
                getUnitsForBindings.withSelectedIds(selection?.unitBindings, selection?.unitsByGroupBindings).execute(::handleUnitsResource)
            }
            ItemType2.GROUPS -> {
                getGroupsAndUnits.execute(::handleGroupsResource)
            }
            ItemType2.GEOFENCES -> {
                getGeoFences.execute(::handleGeoFencesResource)
            }
            ItemType2.GEOFENCES_GROUPS -> {
                getGeoFencesGroups.execute(::handleGeoFencesGroupsResource)
            }
            else -> {
            }
        }
    }

    private fun handleGroupsResource(resource: Either<Failure, Any>) {
        resource.fold(this::handleGroupsError) { handleGroupsAndUnits(it as Pair<List<Group>, List<SimpleUnit>>) }
    }

    /**
     * As with templates, a failed group load closes the view.
     */
    private fun handleGroupsError(error: Failure) {
        ifViewAttached { it.close() }
    }

    private fun handleGroupsAndUnits(pair: Pair<List<Group>, List<SimpleUnit>>) {
        ifViewAttached { showGroupsAndUnits(pair,it) }
    }

    private fun showGroupsAndUnits(pair: Pair<List<Group>, List<SimpleUnit>>,view: ItemSelectView) {
        val groupsBindings = selection?.groupsBindings
        val groups=pair.first
        // Keeps groups whose id is in groupsBindings; when the bindings are null or match nothing,
        // every group is shown. For example, bindings [5] with groups 1 and 2 give an empty
        // filter, so both groups appear.
        val filtered = (if (groupsBindings!=null) groups.filter { groupsBindings.contains(it.id)  } else null).let { if(it==null || it.isEmpty()) groups else it }
        val list = filtered.map {
            val groupModel = GroupMapper.toGroupModel(it)
            ItemModel.fromGroup( groupModel)
        }.filterNotNull().sortedWith { o1: ItemModel, o2: ItemModel ->o1.compareUnitsByName(o2) }.toMutableList()
        list.addAll(pair.second.map {
            ItemModel(it.id,it.name,it.iconUrl, ItemType2.UNITS)
        })
        view.showItems(list)
    }

    private fun handleUnitsResource(resource: Either<Failure, Any>) {
        resource.fold(this::handleUnitsError) { handleUnits(it as List<SimpleUnit>) }
    }

    private fun handleUnitsError(error: Failure) {
        // A failed unit load closes the view through hideUnitsProgress.
        ifViewAttached { hideUnitsProgress(it) }
    }

    private fun hideUnitsProgress(view: ItemSelectView) {
        view.close()
    }

    private fun handleUnits(units: List<SimpleUnit>) {
        ifViewAttached { showUnits(units,it) }
    }

    private fun ItemModel.compareUnitsByName(o2: ItemModel): Int =
            NaturalOrderComparator().compare(this.name, o2.name)

    private fun showUnits(list: List<SimpleUnit>, view: ItemSelectView) {
        // Units are shown in the order received, without sorting.
        view.showItems(list.map { ItemModel(it.id,it.name,it.iconUrl,ItemType2.UNITS) })
    }

    private fun handleGeoFencesGroupsResource(resource: Either<Failure, List<GeoFencesGroup>>) {
        resource.fold(this::handleGeoFencesGroupsError, this::handleGeoFencesGroups)
    }

    private fun handleGeoFencesGroupsError(error: Failure) {
        ifViewAttached { hideGeoFencesGroupsProgress(it) }
    }

    private fun hideGeoFencesGroupsProgress(view: ItemSelectView) {
        view.close()
    }

    private fun handleGeoFencesGroups(geoFencesGroupList: List<GeoFencesGroup>) {
        ifViewAttached { showGeoFencesGroups(geoFencesGroupList,it) }
    }

    private fun ItemModel.compareGroupsByName(o2: ItemModel): Int =
        NaturalOrderComparator().compare(this.name, o2.name)


    private fun showGeoFencesGroups(list: List<GeoFencesGroup>, view: ItemSelectView) {
        val groupsBindings = selection?.groupsBindings
        // The first filter matches groupsBindings against geoFencesGroupId. If that is null or
        // empty, it falls back to geoFencesGroupBinding keys built as resourceId plus "_" plus
        // group id, so resource 12 and group 7 give "12_7". If that binding is null too, all
        // groups are shown; an empty fallback match shows an empty list.
        val filtered = (groupsBindings?.let { bind -> list.filter { bind.contains(it.geoFencesGroupId)  } }).let { if(it==null || it.isEmpty()) (selection?.geoFencesGroupBinding).let { bind-> if(bind!=null){list.filter { bind.contains(it.resourceId.toString()+"_"+it.geoFencesGroupId) }} else list } else it }
        val list = filtered.map {
            ItemModel.fromGeoFencesGroup(it)
        }.filterNotNull().sortedWith { o1: ItemModel, o2: ItemModel ->o1.compareGroupsByName(o2) }
        view.showItems(list)
    }

    private fun handleGeoFencesResource(resource: Either<Failure, List<GeoFenceDomainEntity>>) {
        resource.fold(this::handleGeoFencesError, this::handleGeoFences)
    }

    private fun handleGeoFencesError(error: Failure) {
        ifViewAttached { hideGeoFencesProgress(it) }
    }

    private fun hideGeoFencesProgress(view: ItemSelectView) {
        view.close()
    }

    private fun handleGeoFences(geoFenceList: List<GeoFenceDomainEntity>) {
        ifViewAttached { showGeoFences(geoFenceList,it) }
    }

    private fun ItemModel.compareGeoFencesByName(o2: ItemModel): Int =
        NaturalOrderComparator().compare(this.name, o2.name)


    private fun showGeoFences(list: List<GeoFenceDomainEntity>, view: ItemSelectView) {
        val groupsBindings = selection?.groupsBindings
        // This is the same two-step filter as for geofence groups, using id and geoFencesBinding
        // keys such as "12_40" for resource 12 and geofence 40. Only a null geoFencesBinding shows
        // everything; an empty fallback match shows an empty list.
        val filtered = (groupsBindings?.let { bind -> list.filter { bind.contains(it.id)  } }).takeIf { it!=null && it.isNotEmpty() } ?: (selection?.geoFencesBinding).let { bind-> if(bind!=null){list.filter { bind.contains(it.resourceId.toString()+"_"+it.id) }} else list }
        val list = filtered.map {
            ItemModel.fromGeoFence( GeoFenceMapper.toGeoFenceItem(it))
        }.filterNotNull().sortedWith { o1: ItemModel, o2: ItemModel ->o1.compareGeoFencesByName(o2) }
        view.showItems(list)
    }
}
