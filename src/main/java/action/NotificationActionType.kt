/*
 * Names the two action kinds by the tag text written into action JSON.
 */
package action

enum class NotificationActionType(val tag: String) {
    SEND_MOBILE_NOTIFICATION("mobile_apps"),
    REGISTER_EVENT_FOR_UNIT("event")
}
