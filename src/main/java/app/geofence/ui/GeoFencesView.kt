package app.geofence.ui

import app.navigation.LoadingView

/**
 * Display contract the presenter drives: tab selection, error messages, CRUD permission map, data
 * refresh and loading state.
 */
interface GeoFencesView : LoadingView {
    fun selectTab(pageIndex: Int)
    fun showGroupsLoadError()
    fun showCanCrudError()
    fun showCanCrudAccess(canCrudMap: Map<Long, Boolean>)
    fun refreshData()
}
