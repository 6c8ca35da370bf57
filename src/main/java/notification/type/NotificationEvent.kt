package notification.type

/**
 * Save has no state, so a single shared object suffices.
 */
interface NotificationEvent {
    object Save : NotificationEvent

    data class EventRegistrationChanged(val isEventRegistrationEnabled: Boolean) : NotificationEvent

    data class NameChanged(val notificationName: String) : NotificationEvent
}
