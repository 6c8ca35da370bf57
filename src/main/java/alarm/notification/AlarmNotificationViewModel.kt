/*
 * Provides the alarm variant of the shared notification-type view model. The base class receives
 * the application and use cases, while this class owns only the state flow and how it is rebuilt.
 * The base calls copyUiState with a full set of field values, and this class writes a copy of the
 * current state into the flow. Screens observe the read-only uiState view of that same flow.
 */
package alarm.notification

import android.app.Application
import app.model.ItemModel
import app.notifications4.ChangeNotificationStateUseCase
import app.notifications4.CreateNotificationUseCase
import app.notifications4.GetSortedNotificationTemplatesUseCase
import app.usecase2.SettingsFlagReader
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import notification.type.NotificationTypeViewModel
import notification.type.Outcome

class AlarmNotificationViewModel internal constructor(
    application: Application,
    getNotificationsTemplates: GetSortedNotificationTemplatesUseCase,
    isLocalVersionLowerThan2204: SettingsFlagReader,
    createNotification: CreateNotificationUseCase,
    updateNotification: ChangeNotificationStateUseCase,
) : NotificationTypeViewModel<AlarmNotificationUiState>(
    application,
    getNotificationsTemplates,
    isLocalVersionLowerThan2204,
    createNotification,
    updateNotification,
) {

    /**
     * Starts from the default state, so collectors see an empty create form before the base makes
     * any copyUiState call.
     */
    override val uiStateFlow = MutableStateFlow(AlarmNotificationUiState())

    /**
     * This is a read-only view of uiStateFlow, so outside callers can observe the state but cannot
     * set it.
     */
    val uiState: StateFlow<AlarmNotificationUiState> = uiStateFlow.asStateFlow()

    override fun copyUiState(
        notificationCreating: Boolean,
        notificationName: String,
        notificationNameIncorrect: Boolean,
        units: List<ItemModel>,
        unitListIncorrect: Boolean,
        eventRegistrationAllowed: Boolean,
        eventRegistrationEnabled: Boolean,
        notificationProcessing: Boolean,
        notificationProcessingStatus: Outcome?,
    ) {
        // StateFlow compares values with equals, and data class equality covers all nine fields.
        // Collectors are therefore notified only when at least one passed value differs from the
        // current state.
        uiStateFlow.value = uiStateFlow.value.copy(
            notificationCreating = notificationCreating,
            notificationName = notificationName,
            notificationNameIncorrect = notificationNameIncorrect,
            units = units,
            unitListIncorrect = unitListIncorrect,
            eventRegistrationAllowed = eventRegistrationAllowed,
            eventRegistrationEnabled = eventRegistrationEnabled,
            notificationProcessing = notificationProcessing,
            notificationProcessingStatus = notificationProcessingStatus,
        )
    }
}
