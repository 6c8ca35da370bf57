/*
 * Renders a password-change form that keeps no form data of its own: it reads everything from the
 * hoisted PasswordChangeUiState and reports each edit and click through handleUiEvent. The state
 * holder sends back derived flags for length, character classes, username difference and the two
 * password comparisons, and these decide error styling, requirement colors and whether the submit
 * button is enabled. Effects keyed on state fields react to outcomes. When current and new
 * passwords match, a snackbar is shown. When passwordChangeStatus becomes non-null, the screen is
 * popped and the result goes to the settings handler. Leaving composition sends Reset, so the
 * state holder receives events after navigation too.
 */
package app.settings.passwordchange

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Scaffold
import androidx.compose.material.Snackbar
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import settings.SettingsEvent
import app.ui.button.AppButton
import app.ui.progress.AppCircularProgressIndicator
import app.ui.spacer.HorizontalSpacer
import app.ui.spacer.VerticalSpacer
import app.textfield.AppTextField
import theme.AppTheme
import app.ui.theme.HorizontalPadding
import app.ui.theme.RequirementErrorIconColor
import app.ui.theme.RequirementErrorTextColor
import app.ui.theme.RequirementMetIconColor
import app.ui.theme.RequirementMetTextColor
import app.ui.theme.RequirementPendingIconColor
import app.ui.theme.SnackbarBackgroundColor
import app.ui.theme.SpacingLarge
import app.ui.theme.SpacingMedium
import app.ui.theme.SpacingSmall
import app.ui.theme.TextSizeSmall
import app.search.AppBar
import com.jalberix.wialon_local_1504.R
import kotlinx.coroutines.launch

/**
 * Only focus, the snackbar host and the blur-driven error flag are local here; every other value
 * shown changes only when the caller passes in a new uiState after handling an event.
 */
@Composable
fun PasswordChangeScreen(
    navController: NavController,
    uiState: PasswordChangeUiState,
    handleUiEvent: (PasswordChangeUiEvent) -> Unit,
    handleSettingsUiEvent: (SettingsEvent) -> Unit,
) {
    // Plain remember keeps this across recompositions but not across a configuration change or a
    // new entry into composition. It starts false, so requirement rows stay neutral until the
    // new-password field first loses focus while holding text.
    var isPasswordError by remember { mutableStateOf(false) }
    val scaffoldState = rememberScaffoldState()
    val keyboardController = LocalSoftwareKeyboardController.current
    val context: Context = LocalContext.current
    val composableScope = rememberCoroutineScope()
    val snackbarBackgroundColor by remember { mutableStateOf(SnackbarBackgroundColor) }
    val snackbarHostState = remember { SnackbarHostState() }
    val currentPasswordFocus = remember { FocusRequester() }
    // Keyed on Unit, so it runs once per entry into composition; effects run after the composition
    // is applied, so the field carrying currentPasswordFocus is already attached when requestFocus
    // is called.
    LaunchedEffect(Unit) { currentPasswordFocus.requestFocus() }

    // Sending ErrorDismissed first clears the flag, which restarts this effect and
    // cancels its coroutine. The snackbar is launched in composableScope so that restart does not
    // dismiss it.
    LaunchedEffect(uiState.areCurrentAndNewPasswordMatched) {
        if (uiState.areCurrentAndNewPasswordMatched) {
            handleUiEvent(PasswordChangeUiEvent.ErrorDismissed)
            composableScope.launch {
                snackbarHostState.showSnackbar(
                    message = context.resources.getString(R.string.new_password_can_not_be_same_as_current_one)
                )
            }
        }
    }

    // Keyed on passwordChangeStatus, so each distinct non-null value runs this block once; a null
    // value does nothing.
    LaunchedEffect(uiState.passwordChangeStatus) {
        if (uiState.passwordChangeStatus != null) {
            navController.popBackStack()
            // success is true only for PasswordChangeStatus.SUCCESS, so any other non-null status
            // is reported to settings as a failure.
            handleSettingsUiEvent(
                SettingsEvent.ShowPasswordChangeStatus(
                    success = uiState.passwordChangeStatus == PasswordChangeStatus.SUCCESS
                )
            )
            // LogoutClicked is sent only on success. A failure still leaves the screen but sends no
            // further event here.
            if (uiState.passwordChangeStatus == PasswordChangeStatus.SUCCESS) {
                handleUiEvent(PasswordChangeUiEvent.LogoutClicked)
            }
        }
    }

    // Reset fires whenever this screen leaves composition, including the pop above and
    // the toolbar back arrow.
    DisposableEffect(Unit) { onDispose { handleUiEvent(PasswordChangeUiEvent.Reset) } }

    // The form column and the progress overlay share the content slot; when processing is true the
    // indicator is drawn after the column and fills the whole content area.
    Scaffold(
        scaffoldState = scaffoldState,
        topBar = {
            AppBar(
                title = stringResource(R.string.change_password),
                navigationIcon = Icons.AutoMirrored.Filled.ArrowBack,
                windowInsets = AppBarDefaults.topAppBarWindowInsets,
                onNavigationClick = { navController.popBackStack() }
            )
        },
        backgroundColor = AppTheme.colors.background
    ) { paddingValues ->
        Column(modifier = Modifier.padding(paddingValues)) {
            VerticalSpacer(height = SpacingLarge)
            // Error styling and the incorrect-password text both follow isCurrentPasswordIncorrect
            // from the state holder, and input here is passed on without any length limit.
            AppTextField(
                value = uiState.currentPassword,
                onValueChange = {
                    handleUiEvent(PasswordChangeUiEvent.CurrentPasswordChanged(it))
                },
                label = stringResource(R.string.current_password),
                supportingText = if (uiState.isCurrentPasswordIncorrect) stringResource(R.string.incorrect_password) else null,
                isError = uiState.isCurrentPasswordIncorrect,
                keyboardType = KeyboardType.Password,
                modifier = Modifier.focusRequester(currentPasswordFocus)
            )
            VerticalSpacer(height = SpacingMedium)
            // Input is clipped with take(100) before the event, so pasting 150 characters sends
            // only the first 100. A current/new match marks the field as an error right away, but
            // failed requirements count only while isPasswordError is true. The counter appears
            // from 90 characters: length 90 shows "90/100", length 89 shows nothing. The focus
            // lambda reads uiState from the composition that built the modifier, which is the
            // latest one after each state change.
            AppTextField(
                value = uiState.newPassword,
                onValueChange = { handleUiEvent(PasswordChangeUiEvent.NewPasswordChanged(it.take(100))) },
                label = stringResource(R.string.new_password),
                isError = uiState.areCurrentAndNewPasswordMatched
                        || ((!uiState.hasMinLength
                        || !uiState.hasOneLowerCaseCharacter
                        || !uiState.hasOneUpperCaseCharacter
                        || !uiState.hasOneSpecialCharacter
                        || !uiState.hasOneNumber
                        || !uiState.isDifferentFromUsername) && isPasswordError),
                supportingText = if (uiState.newPassword.length > 89) "${uiState.newPassword.length}/100" else null,
                keyboardType = KeyboardType.Password,
                modifier = Modifier.onFocusChanged { focusState ->
                    // Requirement errors are shown once a non-empty new password loses focus
                    isPasswordError = uiState.newPassword.isNotEmpty() && !focusState.isFocused
                }
            )
            VerticalSpacer(height = SpacingMedium)
            // Both the checklist and the new-password field use isPasswordError, so requirement
            // colors and the field's error outline switch on and off together.
            NewPasswordRequirements(
                modifier = Modifier.padding(PaddingValues(start = HorizontalPadding, end = HorizontalPadding)),
                uiState = uiState,
                isError = isPasswordError
            )
            VerticalSpacer(height = SpacingLarge)
            // The mismatch message and error state need non-empty text, so an empty confirmation
            // field is never shown as an error, whatever areNewAndConfirmedPasswordsMatched holds.
            AppTextField(
                value = uiState.confirmedPassword,
                onValueChange = { handleUiEvent(PasswordChangeUiEvent.ConfirmedPasswordChanged(it)) },
                label = stringResource(R.string.confirm_new_password),
                supportingText = if (uiState.confirmedPassword.isNotEmpty() && !uiState.areNewAndConfirmedPasswordsMatched) stringResource(R.string.passwords_do_not_match) else null,
                isError = uiState.confirmedPassword.isNotEmpty() && !uiState.areNewAndConfirmedPasswordsMatched,
                keyboardType = KeyboardType.Password
            )
            VerticalSpacer(height = SpacingMedium)
            // Enabled only when all six requirement flags hold, current and new passwords differ,
            // and new and confirmed passwords match; isPasswordError plays no part, so the button
            // can enable before any error was shown.
            AppButton(
                text = stringResource(R.string.change_password),
                modifier = Modifier.padding(PaddingValues(start = HorizontalPadding, end = HorizontalPadding)),
                enabled = uiState.hasMinLength
                        && uiState.hasOneLowerCaseCharacter
                        && uiState.hasOneUpperCaseCharacter
                        && uiState.hasOneSpecialCharacter
                        && uiState.hasOneNumber
                        && uiState.isDifferentFromUsername
                        && !uiState.areCurrentAndNewPasswordMatched
                        && uiState.areNewAndConfirmedPasswordsMatched,
                onClick = {
                    keyboardController?.hide()
                    handleUiEvent(PasswordChangeUiEvent.ChangePasswordClicked)
                }
            )
        }
        // Nothing here disables the fields or button while processing; the overlay only draws on
        // top of them.
        if (uiState.processing) {
            AppCircularProgressIndicator(modifier = Modifier.fillMaxSize(), color = AppTheme.colors.scrim)
        }
    }

    // The same-password message goes through this separate host, not scaffoldState's own host. It
    // is emitted after the Scaffold at the screen's root, so where it is placed depends on the
    // caller's layout.
    SnackbarHost(
        hostState = snackbarHostState
    ) { snackbarData ->
        Snackbar(
            modifier = Modifier.fillMaxWidth(),
            backgroundColor = snackbarBackgroundColor
        ) { Text(text = snackbarData.message) }
    }
}

/**
 * Shows two fixed notes, then six requirement rows in a fixed order. Every row gets the same
 * isError value, so once the flag turns on, all unmet rows switch to error colors together.
 */
@Composable
private fun NewPasswordRequirements(
    modifier: Modifier = Modifier,
    uiState: PasswordChangeUiState,
    isError: Boolean
) {
    Column(modifier = modifier) {
        Text(
            text = stringResource(R.string.new_password_can_not_be_same_as_current_one),
            modifier = Modifier.fillMaxWidth(),
            color = AppTheme.colors.textSecondary,
            fontSize = TextSizeSmall
        )
        VerticalSpacer(height = SpacingSmall)
        Text(
            text = stringResource(R.string.password_must),
            modifier = Modifier.fillMaxWidth(),
            color = AppTheme.colors.textSecondary,
            fontSize = TextSizeSmall
        )
        VerticalSpacer(height = SpacingSmall)
        NewPasswordRequirement(
            text = stringResource(R.string.be_at_least_8_characters_long),
            isSatisfied = uiState.hasMinLength,
            isError = isError
        )
        VerticalSpacer(height = SpacingSmall)
        NewPasswordRequirement(
            text = stringResource(R.string.have_at_least_1_special_character),
            isSatisfied = uiState.hasOneSpecialCharacter,
            isError = isError
        )
        VerticalSpacer(height = SpacingSmall)
        NewPasswordRequirement(
            text = stringResource(R.string.have_at_least_1_number),
            isSatisfied = uiState.hasOneNumber,
            isError = isError
        )
        VerticalSpacer(height = SpacingSmall)
        NewPasswordRequirement(
            text = stringResource(R.string.have_at_least_1_uppercase_letter),
            isSatisfied = uiState.hasOneUpperCaseCharacter,
            isError = isError
        )
        VerticalSpacer(height = SpacingSmall)
        NewPasswordRequirement(
            text = stringResource(R.string.have_at_least_1_lowercase_letter),
            isSatisfied = uiState.hasOneLowerCaseCharacter,
            isError = isError
        )
        VerticalSpacer(height = SpacingSmall)
        NewPasswordRequirement(
            text = stringResource(R.string.be_different_from_username),
            isSatisfied = uiState.isDifferentFromUsername,
            isError = isError
        )
    }
}

/**
 * Draws one checklist row. The modifier parameter is applied only to the Text, not to the Row or
 * the icon box.
 */
@Composable
private fun NewPasswordRequirement(
    modifier: Modifier = Modifier,
    text: String,
    isSatisfied: Boolean,
    isError: Boolean
) {
    Column {
        Row {
            // The fixed 16 dp box keeps the text in line whether the check icon or the point
            // drawable is shown.
            Box(
                modifier = Modifier.size(16.dp).align(Alignment.CenterVertically),
                contentAlignment = Alignment.Center
            ) {
                // A met requirement shows a check in the met color. Otherwise the point drawable
                // is shown, tinted for error only while isError is true.
                if (isSatisfied) Icon(
                    imageVector = Icons.Filled.Check,
                    contentDescription = "",
                    modifier = Modifier.size(16.dp),
                    tint = RequirementMetIconColor
                )
                else Icon(
                    imageVector = ImageVector.vectorResource(R.drawable.ic_point),
                    contentDescription = "",
                    tint = if (isError) RequirementErrorIconColor else RequirementPendingIconColor
                )
            }
            HorizontalSpacer(width = SpacingSmall)
            Text(
                text = text,
                modifier = modifier.fillMaxWidth().align(Alignment.CenterVertically),
                color = if (isSatisfied) {
                    RequirementMetTextColor
                } else if (isError) {
                    RequirementErrorTextColor
                } else {
                    AppTheme.colors.textSecondary
                },
                fontSize = TextSizeSmall
            )
        }
    }
}
