/*
 * Contract for the presenter of the geofence groups screen: it attaches to a GeofenceGroupsView,
 * listens for update events, and opens, deletes, toggles, creates and saves groups.
 */
package app.geofence.group

import android.content.Context
import app.navigation.UpdateEventListener
import app.mvp.BasePresenter2

interface GeofenceGroupsPresenter : BasePresenter2<GeofenceGroupsView>,
    UpdateEventListener {

    fun openGroup(context: Context, group: GeoFencesGroupModel)

    fun deleteGroup(id: Long?)

    fun toggleGroup(id: Long?)

    fun createGroup(
        name: String,
        description: String,
        visible: Boolean,
        geofenceIds: List<Long>?
    )

    fun saveGroup(
        existing: GeoFencesGroupModel,
        name: String?,
        description: String?,
        visible: Boolean,
        geofenceIds: List<Long>?
    )
}
