/*
 * Declares the contract for a presenter of GeoFencesGroupsView. It joins BasePresenter2 with
 * UpdateEventListener, so the same object also receives update events. Its operations cover group
 * and geofence visibility, editing, deletion, search, details loading and notification setup, and
 * only the methods that need one take a Context.
 */
package app.geofence.group

import android.content.Context
import app.mvp.BasePresenter2
import app.map.CameraPosition2
import app.geofence.ui.BaseGeoFencesPresenter
import app.model.GeoFenceItem
import app.navigation.UpdateEventListener

interface GeoFencesGroupActions :
    BasePresenter2<GeoFencesGroupsView>, UpdateEventListener {
    fun createNotification(context: Context, group: GeoFencesGroupModel)
    fun showDescription(
        name: String,
        description: String?,
        resourceId: Long,
        id: Long,
        editable: Boolean,
        isGroup: Boolean
    )

    /**
     * Both flags default to true, so plain callers make the geofence visible as a user action.
     */
    fun makeGeoFenceVisible(item: GeoFenceItem, fromUser: Boolean = true, visible: Boolean = true)

    /**
     * Only editList has a default (false); create must always be given by the caller.
     */
    fun editGeoFence(
        presenter: BaseGeoFencesPresenter<*, *, *>,
        item: GeoFenceItem,
        create: Boolean,
        editList: Boolean = false
    )

    fun search(postfix: String)
    /**
     * Unlike makeGeoFenceVisible, fromUser has no default here, so every caller must state whether
     * a user triggered the change.
     */
    fun setGroupVisible(group: GeoFencesGroupModel, fromUser: Boolean)
    fun trackGeoFenceSelected()
    fun loadGeoFenceDetails(item: GeoFenceItem)
    fun setActive(active: Boolean)
    fun openNotificationSettings(context: Context, item: GeoFenceItem)
    fun deleteGeoFence(item: GeoFenceItem)
    fun addGeoFenceToGroup(
        presenter: BaseGeoFencesPresenter<*, *, *>,
        group: GeoFencesGroupModel,
        addGeoFenceToGroup: Boolean
    )

    fun openGeoFenceEditor(
        presenter: BaseGeoFencesPresenter<*, *, *>,
        add: Boolean,
        cameraPosition: CameraPosition2?
    )

    fun deleteGroup(group: GeoFencesGroupModel)
}
