/*
 * Presenter for the geofence groups screen. It runs session lookups, group save and create tasks,
 * geofence loading and analytics posts, and routes each task's Either result back to the view.
 * Every callback folds the result into a failure branch and a success branch; several failure
 * branches are empty, so those errors leave the view untouched. Success paths reach the view only
 * through withView, and domain groups pass through toModel before the view sees them. The groups
 * field keeps the last geofence list shown, so an unchanged reload is not pushed again.
 */
package app.geofence.group

import android.content.Context
import app.event.EventSubscriber
import app.event.EventType
import app.failure.Failure
import app.geofence.commands.CreateGeoFencesGroupTask
import app.geofence.commands.GetGeoFenceTask
import app.geofence.commands.SaveGeoFencesGroupCommand
import app.model.GeoFenceMapper
import app.navigation.EventRegistry
import app.navigation.Navigator
import app.notification.geofence.GeoFenceControlParameters
import app.notifications3.NotificationTemplate2
import app.usecase.Either
import app.usecase2.GetSessionValue
import app.usecase2.PostAnalyticsEvent
import app.usecase2.SessionLookupTask
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup
import javax.inject.Inject

class GeoFencesGroupPresenter @Inject constructor(
    private val navigator: Navigator,
    private val getGeoFencesForResource: GetGeoFenceTask,
    private val updateGeoFencesGroup: SaveGeoFencesGroupCommand,
    private val createGeoFencesGroup: CreateGeoFencesGroupTask,
    private val getResourceMeasure: SessionLookupTask,
    private val getCurrentResourceMeasure: GetSessionValue,
    private val analyticsPostEvent: PostAnalyticsEvent,
    private val subscriber: EventSubscriber
) : EventRegistry<GeofenceGroupsView>(subscriber), GeofenceGroupsPresenter {

    /**
     * Last list passed to the view; it is null until the first successful load, so the first
     * result is always shown.
     */
    private var groups: List<GeoFenceDomainEntity>? = null

    /**
     * A non-null groupId targets the lookup at that id; null reads the current value instead. Both
     * paths end in view.onSelectionChanged with an Int.
     */
    override fun toggleGroup(groupId: Long?) {
        if (groupId != null) {
            getResourceMeasure
                .setTargetId(groupId)
                .execute(::onMeasureResult)
        } else {
            getCurrentResourceMeasure.execute(::onCurrentMeasureResult)
        }
    }

    override fun saveGroup(
        group: GeoFencesGroupModel,
        newName: String?,
        newDescription: String?,
        makeVisible: Boolean,
        newIds: List<Long>?
    ) {
        // A null newName or newDescription keeps the group's current value, but a null newIds
        // sends an empty id list rather than group.geoFencesIds.
        updateGeoFencesGroup.setGroup(
            GeoFencesGroup(
                geoFencesGroupId = group.id,
                resourceId = group.resourceId,
                name = newName ?: group.name,
                description = newDescription ?: group.description,
                geoFencesIds = newIds ?: listOf()
            )
        ).execute { onGroupUpdateResult(makeVisible, it) }
    }

    /**
     * The once-only subscription calls postUnitUpdate, which calls deleteGroup again and so
     * subscribes anew; each UNIT_UPDATE therefore starts one more load for the same groupId.
     */
    override fun deleteGroup(groupId: Long?) {
        // Reload the list whenever the unit is updated
        subscribeOnce(EventType.UNIT_UPDATE) {
            postUnitUpdate(groupId)
        }
        getGeoFencesForResource
            .withGeoFenceId(groupId)
            .execute(::onGeoFencesLoaded)
    }

    override fun openGroup(context: Context, group: GeoFencesGroupModel) {
        // isGeoFenceGroup = true marks id as a group id rather than a single geofence id.
        val params = GeoFenceControlParameters.GeoFence2(
            resourceId = group.resourceId,
            id = group.id,
            isGeoFenceGroup = true
        )
        // Analytics is posted before navigation, and its result is discarded by unitOnResult.
        analyticsPostEvent
            .withEvent(AnalyticsEvent("geofences_group_menu", "type", "CREATE_NOTIFICATION"))
            .execute(::unitOnResult)
        val template = NotificationTemplate2.createGeofenceTemplate(context, params)
        navigator.openNotificationTemplate(template)
    }

    override fun createGroup(
        currentName: String,
        currentDescription: String,
        makeVisible: Boolean,
        selectedIds: List<Long>?
    ) {
        createGeoFencesGroup.configureNewGroup(currentName, currentDescription, selectedIds)
            .execute { onGroupCreateResult(makeVisible, it) }
    }

    private fun onGroupCreateResult(
        makeVisible: Boolean,
        result: Either<Failure, GeoFencesGroup>
    ) {
        result.fold(
            { onGroupCreateFailed(makeVisible, it) },
            { onGroupCreated(makeVisible, it) }
        )
    }

    private fun onGroupCreateFailed(makeVisible: Boolean, failure: Failure) {
        // On failure the view gets onLoadingChanged with the makeVisible flag that was passed to
        // createGroup.
        withView { setGroupVisibleOnCreate(makeVisible, it) }
    }

    private fun setGroupVisibleOnCreate(
        makeVisible: Boolean,
        view: GeofenceGroupsView
    ) {
        view.onLoadingChanged(makeVisible)
    }

    private fun onGroupCreated(
        makeVisible: Boolean,
        geoFencesGroup: GeoFencesGroup
    ) {
        withView { showCreatedGroup(geoFencesGroup, makeVisible, it) }
    }

    private fun showCreatedGroup(
        group: GeoFencesGroup,
        makeVisible: Boolean,
        view: GeofenceGroupsView
    ) {
        // Converts the created domain group with toModel so the view receives the same model type
        // as the list.
        val model = group.toModel()
        view.onGroupChecked(model, makeVisible)
    }

    private fun postUnitUpdate(groupId: Long?) {
        deleteGroup(groupId)
    }

    override fun onAction(name: String) {
        analyticsPostEvent
            .withEvent(AnalyticsEvent(name))
            .execute(::ignoreEventResult)
    }

    private fun onGeoFencesLoaded(
        result: Either<Failure, List<GeoFenceDomainEntity>>
    ) {
        result.fold(
            { ignoreGeoFencesError(it) },
            { onGeoFencesListLoaded(it) }
        )
    }

    private fun ignoreGeoFencesError(failure: Failure) {
    }

    private fun onGeoFencesListLoaded(list: List<GeoFenceDomainEntity>) {
        // Compares by list equality, so a reload with equal elements is skipped; the field is
        // updated only after a changed list is sent.
        if (groups != list) {
            withView { showGeoFences(list, it) }
            groups = list
        }
    }

    private fun showGeoFences(
        list: List<GeoFenceDomainEntity>,
        view: GeofenceGroupsView
    ) {
        // Each domain geofence becomes a group item through GeoFenceMapper before the view
        // receives the list.
        val items = GeoFenceMapper.mapToGroupItems(list)
        view.onItemsLoaded(items.toList())
    }

    private fun onMeasureResult(result: Either<Failure, Any>) {
        // The success value arrives as Any and is cast to Int before display.
        result.fold(
            { ignoreMeasureError(it) },
            { showMeasure(it as Int) }
        )
    }

    private fun ignoreMeasureError(failure: Failure) {
    }

    private fun showMeasure(measure: Int) {
        withView { setMeasureRow(measure, it) }
    }

    private fun setMeasureRow(measure: Int, view: GeofenceGroupsView) {
        view.onSelectionChanged(measure)
    }

    /**
     * Same display path as onMeasureResult, but the result is already typed Int, so no cast is
     * needed.
     */
    private fun onCurrentMeasureResult(result: Either<Failure, Int>) {
        result.fold(
            { ignoreCurrentMeasureError(it) },
            { showCurrentMeasure(it) }
        )
    }

    private fun ignoreCurrentMeasureError(failure: Failure) {
    }

    private fun showCurrentMeasure(measure: Int) {
        withView { setCurrentMeasureRow(measure, it) }
    }

    private fun setCurrentMeasureRow(measure: Int, view: GeofenceGroupsView) {
        view.onSelectionChanged(measure)
    }

    private fun ignoreEventResult(result: Either<Failure, Unit>) {
    }

    private fun unitOnResult(result: Either<Failure, Unit>) {
    }

    private fun onGroupUpdateResult(
        makeVisible: Boolean,
        result: Either<Failure, GeoFencesGroup>
    ) {
        result.fold(
            { onGroupUpdateFailed(makeVisible, it) },
            { onGroupUpdated(makeVisible, it) }
        )
    }

    private fun onGroupUpdateFailed(makeVisible: Boolean, failure: Failure) {
        // Mirrors the create path: the view's loading state is set from makeVisible.
        withView { setGroupVisibleOnUpdate(makeVisible, it) }
    }

    private fun setGroupVisibleOnUpdate(
        makeVisible: Boolean,
        view: GeofenceGroupsView
    ) {
        view.onLoadingChanged(makeVisible)
    }

    private fun onGroupUpdated(
        makeVisible: Boolean,
        geoFencesGroup: GeoFencesGroup
    ) {
        withView { showUpdatedGroup(geoFencesGroup, makeVisible, it) }
    }

    private fun showUpdatedGroup(
        group: GeoFencesGroup,
        makeVisible: Boolean,
        view: GeofenceGroupsView
    ) {
        val model = group.toModel()
        // Unlike the create path, which calls onGroupChecked, a saved group is reported through
        // onGroupVisibilityChanged.
        view.onGroupVisibilityChanged(model, makeVisible)
    }
}
