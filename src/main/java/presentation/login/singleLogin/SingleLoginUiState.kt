/*
 * Screen state; both flags default to false, so nothing opens at first.
 */
package presentation.login.singleLogin

data class SingleLoginUiState(
    val isNeedToShowPrivacyDialog : Boolean = false,
    val showLoginForm: Boolean = false,
    )
