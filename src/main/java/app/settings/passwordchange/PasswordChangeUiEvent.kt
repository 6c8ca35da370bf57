package app.settings.passwordchange

/**
 * What the password change screen sends to PasswordChangeViewModel.
 */
sealed interface PasswordChangeUiEvent {
    data class CurrentPasswordChanged(val password: String) : PasswordChangeUiEvent
    data class NewPasswordChanged(val password: String) : PasswordChangeUiEvent
    data class ConfirmedPasswordChanged(val password: String) : PasswordChangeUiEvent
    /** The change is submitted with the current and the new password. */
    data object ChangePasswordClicked : PasswordChangeUiEvent
    /** After a successful change the session is closed. */
    data object LogoutClicked : PasswordChangeUiEvent
    /** The "same as the current password" error has been shown. */
    data object ErrorDismissed : PasswordChangeUiEvent
    /** The screen is left: the form starts empty next time. */
    data object Reset : PasswordChangeUiEvent
}
