/*
 * Events the login screen sends to its handler, one per action or auth result; only
 * LoginWithAuthHash carries data.
 */
package presentation.login.singleLogin

sealed interface SingleLoginUiEvent {
    data object Login : SingleLoginUiEvent
    data object OpenAuthForm : SingleLoginUiEvent
    data class LoginWithAuthHash(val authHash: String) : SingleLoginUiEvent
    data object PolicyAccepted : SingleLoginUiEvent
    data object HideLoginForm : SingleLoginUiEvent
}
