package app.notification.ui

import app.model.ItemModel
import notification.type.NotificationEditor
import notification.type.Outcome

/**
 * Holds the limits as raw strings so partly typed input survives. The correctness flags stay true
 * until validateForm recomputes them, and the defaults give a -1.0 to 1.0 range.
 */
data class ParamInMessageNotificationUiState(
    override val notificationCreating: Boolean = true,
    override val notificationName: String = "",
    override val notificationNameIncorrect: Boolean = false,
    override val units: List<ItemModel> = emptyList(),
    override val unitListIncorrect: Boolean = false,
    override val eventRegistrationAllowed: Boolean = true,
    override val eventRegistrationEnabled: Boolean = false,
    override val notificationProcessing: Boolean = false,
    override val notificationProcessingStatus: Outcome? = null,
    val selectedParameter: String = "",
    val triggerInRange: Boolean = true,
    val selectedParameterIncorrect: Boolean = false,
    val lowLimit: String = "-1.0",
    val isLowLimitCorrect: Boolean = true,
    val highLimit: String = "1.0",
    val isHighLimitCorrect: Boolean = true
) : NotificationEditor
