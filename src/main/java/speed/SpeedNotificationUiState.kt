/*
 * Holds one immutable snapshot of the speed notification editor's state, and the view model in
 * this document replaces it through copy on every change. The generic NotificationEditor view of
 * the state comes from getters over the shared fields. The speed limits are stored as raw text,
 * each paired with a correctness flag that validation sets.
 */
package speed

import app.model.ItemModel
import notification.type.NotificationEditor
import notification.type.Outcome

/**
 * Defaults describe a new notification being created, with ROAD limits of "0" marked correct and a
 * measure of 1.
 */
data class SpeedNotificationUiState(
    val notificationCreating: Boolean = true,
    val notificationName: String = "",
    val notificationNameIncorrect: Boolean = false,
    override val units: List<ItemModel> = emptyList(),
    val unitListIncorrect: Boolean = false,
    val eventRegistrationAllowed: Boolean = true,
    val eventRegistrationEnabled: Boolean = false,
    val notificationProcessing: Boolean = false,
    val notificationProcessingStatus: Outcome? = null,
    val speedLimitType: SpeedLimitType = SpeedLimitType.ROAD,
    val speedLimit: String = "0",
    val isSpeedLimitCorrect: Boolean = true,
    val lowerSpeedLimit: String = "0",
    val isLowerSpeedLimitCorrect: Boolean = true,
    val upperSpeedLimit: String = "0",
    val isUpperSpeedLimitCorrect: Boolean = true,
    val measure: Int = 1,
) : NotificationEditor {

    /**
     * Each NotificationEditor member reads exactly one of the constructor's shared fields, so
     * shared editor code sees this state only through these getters.
     */
    override val isEnabled: Boolean get() = notificationCreating
    override val outcome: Outcome? get() = notificationProcessingStatus
    override val isSaved: Boolean get() = eventRegistrationEnabled
    override val isValid: Boolean get() = notificationProcessing
    override val isEditable: Boolean get() = notificationNameIncorrect
    override val name: String get() = notificationName
    override val isLoading: Boolean get() = unitListIncorrect
    override val isDirty: Boolean get() = eventRegistrationAllowed

    /**
     * ROAD is checked against speedLimit alone, while FIXED is checked against lowerSpeedLimit and
     * upperSpeedLimit.
     */
    enum class SpeedLimitType {
        ROAD, FIXED
    }

}
