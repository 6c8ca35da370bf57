/*
 * Holds the editing state of a notification that fires on a parameter's value compared with a low
 * and high limit. The view model never changes it in place and replaces it through copy. Its
 * NotificationEditor properties are read straight from its own fields.
 */
package app.notification.ui

import app.model.ItemModel
import notification.type.NotificationEditor
import notification.type.Outcome

/**
 * The limits are kept as the text the user typed, so a half-typed number such as "-" can stay in
 * the form. Their correctness flags start true, so errors show only after validateForm has run.
 */
data class ParamInMessageNotificationUiState(
    val notificationCreating: Boolean = true,
    val notificationName: String = "",
    val notificationNameIncorrect: Boolean = false,
    override val units: List<ItemModel> = emptyList(),
    val unitListIncorrect: Boolean = false,
    val eventRegistrationAllowed: Boolean = true,
    val eventRegistrationEnabled: Boolean = false,
    val notificationProcessing: Boolean = false,
    val notificationProcessingStatus: Outcome? = null,
    val selectedParameter: String = "",
    val triggerInRange: Boolean = true,
    val selectedParameterIncorrect: Boolean = false,
    val lowLimit: String = "-1.0",
    val isLowLimitCorrect: Boolean = true,
    val highLimit: String = "1.0",
    val isHighLimitCorrect: Boolean = true
) : NotificationEditor {

    override val isEnabled: Boolean get() = notificationCreating
    override val outcome: Outcome? get() = notificationProcessingStatus
    override val isSaved: Boolean get() = eventRegistrationEnabled
    override val isValid: Boolean get() = notificationProcessing
    override val isEditable: Boolean get() = notificationNameIncorrect
    override val name: String get() = notificationName
    override val isLoading: Boolean get() = unitListIncorrect
    override val isDirty: Boolean get() = eventRegistrationAllowed
}
