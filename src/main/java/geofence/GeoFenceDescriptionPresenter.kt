/*
 * Sends edited description text for a geofence group or a single geofence to the matching update
 * command, then tells the view how it went. Each save sets the command's arguments, runs it, and
 * turns the Either result into one view call. A Left gives onDescriptionSaveFailed and a Right
 * gives onDescriptionSaved, both wrapped in ifViewAttached.
 */
package geofence

import app.geofence.commands.UpdateGeoFenceDescriptionCommand
import app.geofence.commands.UpdateGeoFencesGroupDescriptionCommand
import app.mvp.BasePresenter

/**
 * Each method sends one description update. onDescriptionSaveFailed is called on failure, and
 * onDescriptionSaved on success.
 */
class GeoFenceDescriptionPresenter(
        private val updateGeoFenceDescription: UpdateGeoFenceDescriptionCommand,
        private val updateGeoFencesGroupDescription: UpdateGeoFencesGroupDescriptionCommand

) : BasePresenter<GeoFenceActionsView>(),
        GeoFenceListPresenter {
    /**
     * Group ids and description go to the command unchecked, so an empty description is sent as it
     * is. setArguments has to come before execute because the command runs with whatever was set
     * last.
     */
    override fun saveGroupDescription(resourceId: Long, groupId: Long, currentDescription: String) {
        // Updates the description stored for the group within the given resource.
        updateGeoFencesGroupDescription.setArguments(resourceId = resourceId, groupId = groupId, description = currentDescription)
                .execute { either ->
                    either.fold(fnLeft =
                    { ifViewAttached { it.onDescriptionSaveFailed() } }, fnRight = {
                        ifViewAttached { it.onDescriptionSaved() }
                    })
                }
    }

    /**
     * Works like saveGroupDescription but is keyed by geofence id and uses the single-geofence
     * command. The same view callbacks are used, so the view cannot tell which kind of save
     * finished.
     */
    override fun saveGeoFenceDescription(resourceId: Long, geoFenceId: Long, currentDescription: String) {
        updateGeoFenceDescription.setArguments(resourceId = resourceId, geoFenceId = geoFenceId, description = currentDescription)
                .execute { either ->
                    either.fold(fnLeft =
                    { ifViewAttached { it.onDescriptionSaveFailed() } }, fnRight = {
                        ifViewAttached { it.onDescriptionSaved() }
                    })
                }
    }
}
