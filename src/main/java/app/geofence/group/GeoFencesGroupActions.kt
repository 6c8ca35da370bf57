package app.geofence.group

import android.content.Context
import app.mvp.BasePresenter2
import app.map.CameraPosition2
import app.geofence.ui.BaseGeoFencesPresenter
import app.model.GeoFenceItem
import app.navigation.UpdateEventListener

/**
 * Presenter contract for the group screen, which also receives update events through
 * UpdateEventListener.
 */
interface GeoFencesGroupActions :
    BasePresenter2<GeoFencesGroupsView>, UpdateEventListener {
    fun createNotification(context: Context, group: GeoFencesGroupModel)
    fun createGeoFence(
        name: String,
        desc: String?,
        resourceId: Long,
        groupId: Long,
        editGroup: Boolean,
        makeVisible: Boolean
    )

    /**
     * Both flags default to true, so plain callers get click handling and a message.
     */
    fun makeGeoFenceVisible(item: GeoFenceItem, click: Boolean = true, msg: Boolean = true)

    /**
     * editList defaults to false, so callers must opt in to list editing.
     */
    fun editGeoFence(
        presenter: BaseGeoFencesPresenter<*, *, *>,
        item: GeoFenceItem,
        create: Boolean,
        editList: Boolean = false
    )

    fun showMessage(message: String)
    fun setGroupVisible(group: GeoFencesGroupModel, makeVisible: Boolean)
    fun onBack()
    fun deleteGeoFence(item: GeoFenceItem)
    fun setLoading(isLoading: Boolean)
    fun openNotificationSettings(context: Context, item: GeoFenceItem)
    fun openGeoFence(item: GeoFenceItem)
    /**
     * The flag shares the method's name. True adds a geofence to the given group.
     */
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

    fun openGroupEditor(group: GeoFencesGroupModel)
}
