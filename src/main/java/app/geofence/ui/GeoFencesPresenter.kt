/*
 * Presenter contract for the geofence screen, covering zone visibility, loading and saving the
 * chosen tab, and update events.
 */
package app.geofence.ui

import app.navigation.UpdateEventListener
import app.mvp.BasePresenter2

interface GeoFencesPresenter : BasePresenter2<GeoFencesView>, UpdateEventListener {
    fun setZoneVisible(visibility: Boolean)
    fun loadGeoFencesTab()
    fun setGeoFencesTabVisible(visibility: Boolean)
}
