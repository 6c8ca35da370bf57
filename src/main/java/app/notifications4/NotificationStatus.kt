/*
 * The closed set of three success outcomes of CheckNotificationStatusUseCase.
 */
package app.notifications4

sealed class NotificationStatus {
    object Allowed : NotificationStatus()
    object Restricted : NotificationStatus()
    object Unavailable : NotificationStatus()
}
