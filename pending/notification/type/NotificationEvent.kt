package notification.type

/**
 * Reset has no state, so a single shared object suffices.
 */
sealed interface NotificationEvent {
    object Reset : NotificationEvent

    data class ToggleEventRegistration(val eventRegistrationEnabled: Boolean) : NotificationEvent

    data class EnterNotificationName(val notificationName: String) : NotificationEvent
}
