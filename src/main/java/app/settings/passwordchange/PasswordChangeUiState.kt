/*
 * Immutable state of the password change screen: the three entered passwords, one flag per
 * password rule, and progress and result fields.
 */
package app.settings.passwordchange

/**
 * Every rule flag starts false, and passwordChangeStatus stays null until an attempt finishes.
 */
data class PasswordChangeUiState(
    val currentPassword: String = "",
    val newPassword: String = "",
    val confirmedPassword: String = "",
    val hasMinLength: Boolean = false,
    val hasOneLowerCaseCharacter: Boolean = false,
    val hasOneUpperCaseCharacter: Boolean = false,
    val hasOneSpecialCharacter: Boolean = false,
    val hasOneNumber: Boolean = false,
    val isDifferentFromUsername: Boolean = false,
    val exceedsMaxLength: Boolean = false,
    val areNewAndConfirmedPasswordsMatched: Boolean = false,
    val processing: Boolean = false,
    val isCurrentPasswordIncorrect: Boolean = false,
    val areCurrentAndNewPasswordMatched: Boolean = false,
    val passwordChangeStatus: PasswordChangeStatus? = null,
)
