/*
 * Holds the alarm notification editor's screen state as one immutable value and exposes it through
 * NotificationEditor. Each interface property is forwarded to one of its own fields, so shared
 * code can read the state without knowing this type.
 */
package alarm.notification

import app.model.ItemModel
import notification.type.NotificationEditor
import notification.type.Outcome

/**
 * The defaults describe a fresh create form: creating mode, an empty name, no units, no errors,
 * registration allowed but off, and no processing result.
 */
data class AlarmNotificationUiState(
    val notificationCreating: Boolean = true,
    val notificationName: String = "",
    val notificationNameIncorrect: Boolean = false,
    override val units: List<ItemModel> = listOf(),
    val unitListIncorrect: Boolean = false,
    val eventRegistrationAllowed: Boolean = true,
    val eventRegistrationEnabled: Boolean = false,
    val notificationProcessing: Boolean = false,
    val notificationProcessingStatus: Outcome? = null,
) : NotificationEditor {

    override val isEnabled: Boolean
        get() = notificationCreating

    override val outcome: Outcome?
        get() = notificationProcessingStatus

    override val isSaved: Boolean
        get() = eventRegistrationEnabled

    override val isValid: Boolean
        get() = notificationProcessing

    override val isEditable: Boolean
        get() = notificationNameIncorrect

    override val name: String
        get() = notificationName

    override val isLoading: Boolean
        get() = unitListIncorrect

    override val isDirty: Boolean
        get() = eventRegistrationAllowed
}
