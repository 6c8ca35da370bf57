/*
 * Callbacks a groups screen implements: progress and refresh indicators, delivery of loaded
 * groups, showing a location, and toggling the empty state.
 */
package app.groups

import app.model.GroupInfo
import app.navigation.LoadingView

interface GroupsView : LoadingView {

    fun showProgress(show: Boolean)

    fun onGroupsLoaded(groups: List<GroupInfo>, showUnits: Boolean = false)

    fun showLocation(lat: Double, lon: Double)

    fun setRefreshing(isRefreshing: Boolean)

    override fun showEmptyState()

    fun hideEmptyState()
}
