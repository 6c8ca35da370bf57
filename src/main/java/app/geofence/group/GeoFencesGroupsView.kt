/*
 * Lists the callbacks a geofence groups screen implements to show groups, geofences, selection
 * counts, visibility states, details, and loading or error states.
 */
package app.geofence.group

import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import app.model.GeoFenceItem
import app.navigation.LoadingView

interface GeoFencesGroupsView : LoadingView {
    fun showSelectedCount(selectedCount: Int)
    /**
     * Overrides LoadingView's showEmpty with an empty body, so implementers need not provide it.
     */
    override fun showEmpty() {}
    fun hideEmpty()
    fun showGroups(units: List<GeoFencesGroupModel>)
    fun updateGroup(group: GeoFencesGroupModel)
    fun showGroupEditor(group: GeoFencesGroupModel)
    fun showLoading()
    fun hideLoading()
    fun showError()
    fun showGeoFenceDetails(details: GeoFenceDetails)
    fun showGeoFence(geoFence: GeoFenceItem)
    fun showGeoFenceMenu(geoFenceItem: GeoFenceItem)
    fun showVisibility(checkedStates: Map<Long, Boolean>)
    fun hideGroups()
    fun showEmpty4()
}
