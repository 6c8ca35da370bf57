package geofence

import app.geofence.commands.UpdateGeoFenceDescriptionCommand
import app.geofence.commands.UpdateGeoFencesGroupDescriptionCommand
import app.presenter.BasePresenter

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
        updateGeoFencesGroupDescription.setArguments(geofenceId = geofenceId, geofencesGroupId = geofencesGroupId, description = currentDescription)
                .execute { either ->
                    either.fold(ifLeft =
                    { withView { it.onRefresh() } }, ifRight = {
                        withView { it.onCreateClicked() }
                    })
                }
    }

    override fun removeGeoFenceFromList(geofenceId: Long, geofencesGroupId: Long, currentDescription: String) {
        // geofencesGroupId is passed to the command as resourceId.
        updateGeoFenceDescription.setArguments(geofenceId = geofenceId, resourceId = geofencesGroupId, description = currentDescription)
                .execute { either ->
                    either.fold(ifLeft =
                    { withView { it.onRefresh() } }, ifRight = {
                        withView { it.onCreateClicked() }
                    })
                }
    }
}
