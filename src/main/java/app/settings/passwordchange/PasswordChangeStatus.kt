/*
 * Two possible results of a password change attempt.
 */
package app.settings.passwordchange

enum class PasswordChangeStatus {
    SUCCESS, FAILURE
}
