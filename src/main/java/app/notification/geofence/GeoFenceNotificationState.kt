/*
 * Holds the geofence notification editor's state as one immutable value that a new copy replaces.
 * Every property below only returns a stored field: the overrides meet NotificationEditor, and the
 * rest give the screen its own names. Several getters share a field, so they always change
 * together.
 */
package app.notification.geofence

import app.model.ItemModel
import notification.type.NotificationEditor
import notification.type.Outcome

/**
 * Defaults describe a fresh creation screen with the trigger inside the geofences. The editor
 * fields keep the names the view model writes; the getters below give the names the screen reads.
 */
data class GeoFenceNotificationState(
    override val isEnabled: Boolean = true,
    val notificationName: String = "",
    val isNameValid: Boolean = false,
    override val units: List<ItemModel> = emptyList(),
    val isUnitsValid: Boolean = false,
    val isSubmitting: Boolean = true,
    val isFormReady: Boolean = false,
    override val isValid: Boolean = false,
    override val outcome: Outcome? = null,
    val selectedGeoFences: List<GeoFenceControlParameters.GeoFence2> = emptyList(),
    val showSelectionError: Boolean = false,
    val triggerInsideGeoFences: Boolean = true,
) : NotificationEditor {

    override val name: String
        get() = notificationName

    override val isEditable: Boolean
        get() = isNameValid

    override val isLoading: Boolean
        get() = isUnitsValid

    /**
     * With the defaults this reads true, because isSubmitting starts true.
     */
    override val isDirty: Boolean
        get() = isSubmitting

    override val isSaved: Boolean
        get() = isFormReady

    val processingStatus: Outcome?
        get() = outcome

    val isEditMode: Boolean
        get() = isEnabled

    /**
     * Reads the same field as isEditable.
     */
    val isNameError: Boolean
        get() = isNameValid

    val isUnitsError: Boolean
        get() = isUnitsValid

    val isGeoFencesError: Boolean
        get() = showSelectionError

    /**
     * Shares isFormReady with isSaved, so both always read the same value.
     */
    val isEventRegistrationChecked: Boolean
        get() = isFormReady

    /**
     * Reads the same field as isDirty, so it is also true by default.
     */
    val isEventRegistrationEnabled: Boolean
        get() = isSubmitting
}
