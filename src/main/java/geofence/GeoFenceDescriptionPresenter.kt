package geofence

import app.geofence.commands.UpdateGeoFenceDescriptionCommand
import app.geofence.commands.UpdateGeoFencesGroupDescriptionCommand
import app.mvp.BasePresenter

/**
 * Each method sends one description update. The view is refreshed on failure, and onCreateClicked
 * is called on success.
 */
class GeoFenceDescriptionPresenter(
        private val updateGeoFenceDescription: UpdateGeoFenceDescriptionCommand,
        private val updateGeoFencesGroupDescription: UpdateGeoFencesGroupDescriptionCommand

) : BasePresenter<GeoFenceActionsView>(),
        GeoFenceListPresenter {
    override fun openGeoFence(geofenceId: Long, geofencesGroupId: Long, currentDescription: String) {
        // Updates the description stored for the geofence within the given group.
        updateGeoFencesGroupDescription.setArguments(geoFenceId = geofenceId, unitId = geofencesGroupId, description = currentDescription)
                .execute { either ->
                    either.fold(fnLeft =
                    { ifViewAttached { it.onRefresh() } }, fnRight = {
                        ifViewAttached { it.onCreateClicked() }
                    })
                }
    }

    override fun removeGeoFenceFromList(geofenceId: Long, geofencesGroupId: Long, currentDescription: String) {
        // geofencesGroupId is passed to the command as resourceId.
        updateGeoFenceDescription.setArguments(geoFenceId = geofenceId, unitId = geofencesGroupId, description = currentDescription)
                .execute { either ->
                    either.fold(fnLeft =
                    { ifViewAttached { it.onRefresh() } }, fnRight = {
                        ifViewAttached { it.onCreateClicked() }
                    })
                }
    }
}
