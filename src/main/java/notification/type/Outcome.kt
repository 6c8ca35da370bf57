/*
 * Success or failure result, exposed as NotificationEditor's nullable outcome.
 */
package notification.type

enum class Outcome {
    SUCCESS,
    FAILURE
}
