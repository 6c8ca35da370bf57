/*
 * Keeps the password-change form in one StateFlow and updates it from UI events. Typing updates
 * the fields and the new/confirmed match flag. Typing a new password also starts a job that
 * re-checks the password rules against the current user's name. A submit calls the change use
 * case, then turns its result into state flags and an analytics event. Each update swaps in a full
 * copy of the state, so collectors of stateFlow always get a complete snapshot.
 */
package app.settings.passwordchange

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.auth.interactor.ResetSession
import app.failure.Failure
import app.password.ChangePasswordUseCase
import app.usecase2.CurrentUserUseCase
import app.usecase2.PostAnalyticsEvent
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PasswordChangeViewModel(
    private val postAnalyticsEvent: PostAnalyticsEvent,
    private val getUser: CurrentUserUseCase,
    private val changePassword: ChangePasswordUseCase,
    private val logout: ResetSession
) : ViewModel() {

    /**
     * This is the only mutable store; the UI sees it read-only through stateFlow and changes it
     * only through handleUiEvent.
     */
    private val state = MutableStateFlow(PasswordChangeUiState())
    val stateFlow: StateFlow<PasswordChangeUiState> = state.asStateFlow()

    /**
     * Holds the rule-check job for the latest new password, so an older password's check can be
     * cancelled and cannot overwrite the flags.
     */
    private var validationJob: Job? = null

    companion object {
        const val MIN_PASSWORD_LENGTH = 8
        private const val MAX_PASSWORD_LENGTH = 100
        private const val SUCCESS_RESULT_CODE = 0
        private const val FAIL_REASON_IS_PASSWORD_INCORRECT = "SET_PASSWORD_FAILED"
        private const val FAIL_REASON_PASSWORD_SAME_AS_CURRENT = "PASSWORD_NOT_BE_CURRENT_PASSWORD"
        /**
         * A regex character class; a match anywhere in the password sets hasOneSpecialCharacter.
         */
        private const val SPECIAL_SYMBOLS = "[ `!@#\$%\u2116%^&*()_+\\-=\\[\\]{};':\"\\\\|,.<>\\/?~]"
        private const val NUMBER_SYMBOLS = "\\d"
    }

    fun handleUiEvent(uiEvent: PasswordChangeUiEvent) {
        when (uiEvent) {
            is PasswordChangeUiEvent.CurrentPasswordChanged -> state.value = state.value.copy(currentPassword = uiEvent.password)

            is PasswordChangeUiEvent.NewPasswordChanged -> {
                // The match flag is checked against the stored confirmed password, so typing "abc"
                // when confirmed is "abc" sets it to true.
                state.value = state.value.copy(
                    newPassword = uiEvent.password,
                    areNewAndConfirmedPasswordsMatched = uiEvent.password == state.value.confirmedPassword
                )

                // The username is needed to check that the new password differs from it
                validationJob?.cancel()
                // The collection stays active and re-checks the same password on every user
                // emission. A Left result leaves the rule flags unchanged. A null user is checked
                // as an empty name.
                validationJob = viewModelScope.launch {
                    getUser.observeCurrentUser().collectLatest { currentUser ->
                        currentUser.fold(
                            fnRight = { user -> validateNewPassword(uiEvent.password, user?.name.orEmpty()) },
                            fnLeft = {}
                        )
                    }
                }
            }

            is PasswordChangeUiEvent.ConfirmedPasswordChanged -> state.value = state.value.copy(
                confirmedPassword = uiEvent.password,
                areNewAndConfirmedPasswordsMatched = state.value.newPassword == uiEvent.password
            )

            PasswordChangeUiEvent.ChangePasswordClicked -> changeCurrentPassword()
            PasswordChangeUiEvent.LogoutClicked -> logout.execute()
            // Clears only the same-as-current flag; the other error flags stay until Reset sets
            // every field back to its default.
            PasswordChangeUiEvent.ErrorDismissed -> state.value = state.value.copy(areCurrentAndNewPasswordMatched = false)
            PasswordChangeUiEvent.Reset -> state.value = PasswordChangeUiState()
        }
    }

    private fun changeCurrentPassword() {
        // Set before launch so the UI can show progress while the request runs.
        state.value = state.value.copy(processing = true)
        viewModelScope.launch {
            // Both passwords are read from the state at launch time, so edits made afterwards do
            // not change this request.
            changePassword.changePassword(state.value.currentPassword, state.value.newPassword).collectLatest { response ->
                response.fold(
                    fnLeft = { failure -> onChangeResult(failure) },
                    fnRight = { onChangeSuccess() }
                )
            }
        }
    }

    /**
     * Only Failure.Reason values with one of the two known reason strings change fields. A wrong
     * current password empties the current field. A password equal to the current one empties the
     * new and confirmed fields and resets every rule flag. Any other failure only sets FAILURE.
     */
    private fun onChangeResult(failure: Failure) {
        if (failure is Failure.Reason) {
            when (failure.reason) {
                FAIL_REASON_IS_PASSWORD_INCORRECT -> {
                    state.value = state.value.copy(
                        currentPassword = "",
                        processing = false,
                        isCurrentPasswordIncorrect = true,
                        areCurrentAndNewPasswordMatched = false
                    )
                }
                FAIL_REASON_PASSWORD_SAME_AS_CURRENT -> {
                    state.value = state.value.copy(
                        newPassword = "",
                        confirmedPassword = "",
                        hasMinLength = false,
                        hasOneLowerCaseCharacter = false,
                        hasOneUpperCaseCharacter = false,
                        hasOneSpecialCharacter = false,
                        hasOneNumber = false,
                        isDifferentFromUsername = false,
                        exceedsMaxLength = false,
                        areNewAndConfirmedPasswordsMatched = false,
                        processing = false,
                        isCurrentPasswordIncorrect = false,
                        areCurrentAndNewPasswordMatched = true
                    )
                }
                else -> {
                    state.value = state.value.copy(passwordChangeStatus = PasswordChangeStatus.FAILURE)
                }
            }
            // Only Reason failures are reported, using their raw reason string; other failure
            // types send no event.
            trackChangeEvent(failure.reason)
        } else {
            state.value = state.value.copy(passwordChangeStatus = PasswordChangeStatus.FAILURE)
        }
    }

    private fun onChangeSuccess() {
        state.value = state.value.copy(
            passwordChangeStatus = PasswordChangeStatus.SUCCESS
        )
        // Success is reported under the same "reason" key with the value "0".
        trackChangeEvent(SUCCESS_RESULT_CODE.toString())
    }

    private fun trackChangeEvent(reason: String) {
        postAnalyticsEvent.postEvent(AnalyticsEvent("change_password", "reason", reason))
    }

    private fun validateNewPassword(password: String, username: String) {
        // A lowercase letter exists if uppercasing changes the string, and the reverse test finds
        // an uppercase letter. For example, "Passw0rd!" (9 characters) passes every rule, as long
        // as it is not the username. An empty password always fails the username-difference check.
        state.value = state.value.copy(
            hasMinLength = password.length >= MIN_PASSWORD_LENGTH,
            hasOneLowerCaseCharacter = password.uppercase() != password,
            hasOneUpperCaseCharacter = password.lowercase() != password,
            hasOneSpecialCharacter = Regex(SPECIAL_SYMBOLS).containsMatchIn(password),
            hasOneNumber = Regex(NUMBER_SYMBOLS).containsMatchIn(password),
            isDifferentFromUsername = password.isNotEmpty() && password != username,
            exceedsMaxLength = password.length > MAX_PASSWORD_LENGTH
        )
    }
}
