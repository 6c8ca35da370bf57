/*
 * Callbacks the presenter uses to send loaded geofences, group visibility and check changes,
 * selection counts and loading state.
 */
package app.geofence.group

import app.model.GeoFenceItem
import app.navigation.LoadingView

interface GeofenceGroupsView : LoadingView {

    fun onItemsLoaded(item: List<GeoFenceItem>)

    fun onGroupVisibilityChanged(group: GeoFencesGroupModel, visible: Boolean)

    fun onGroupChecked(group: GeoFencesGroupModel, checked: Boolean)

    fun onSelectionChanged(count: Int)

    fun onLoadingChanged(loading: Boolean)
}
