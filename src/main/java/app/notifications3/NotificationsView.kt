/*
 * Declares how a presenter pushes data to the templates screen: the list, edit permission, one
 * template's enabled state, and geofences for hints, plus the inherited loading calls.
 */
package app.notifications3

import app.navigation.LoadingView
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup

interface NotificationsView : LoadingView {
    fun setTemplates(templates: List<NotificationTemplate2>)
    fun setEditable(editable: Boolean)
    fun setTemplateEnabled(id: Long, enabled: Boolean)
    fun setGeoFences(geoFences: List<GeoFenceDomainEntity>, geoFenceGroups: List<GeoFencesGroup>)
}
