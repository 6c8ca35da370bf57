/*
 * Draws the login screen and turns user actions into events for the caller's handler. Everything
 * the screen shows comes from uiState, except two local flags that open the privacy dialog and the
 * AuthHash dialog. A tap shows the privacy dialog if the state asks for it. Otherwise, when
 * online, it sends OpenAuthForm. When showLoginForm becomes true, the LaunchedEffect starts the
 * auth activity and sends HideLoginForm, and a RESULT_OK result from that activity sends Login. A
 * long press opens an input dialog, and the text the user confirms goes out as LoginWithAuthHash.
 */
package presentation.login.singleLogin

import android.app.Activity
import android.content.Context
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.sp
import app.auth.WialonAuthHelper as AuthHelper
import app.dialog.AppDialog
import app.dialog.AppInputDialog
import app.ui.button.AppButton
import app.ui.spacer.VerticalSpacer
import theme.AppTheme
import theme.AppColors
import com.jalberix.wialon_local_1504.R

/**
 * The click callbacks read uiState.value when the click happens, so the latest state decides which
 * branch a tap takes.
 */
@Composable
fun SingleLoginScreen(
    uiState: State<SingleLoginUiState>,
    handleUiEvent: (SingleLoginUiEvent) -> Unit
) {

    val context = LocalContext.current
    // These flags use remember, not rememberSaveable, so an open dialog survives recomposition but
    // closes after a configuration change.
    val showPrivacyDialog = remember { mutableStateOf(false) }
    val showAuthHashForm = remember { mutableStateOf(false) }
    // This can be null when the composition is not hosted by an Activity, and then the
    // LaunchedEffect below launches nothing.
    val activity = LocalActivity.current



    // The launcher's result callback is set up once, so it reads the handler through this State
    // and always calls the latest handleUiEvent, not the one from the first composition.
    val uiEventHandler = rememberUpdatedState(handleUiEvent)
    // The launcher is registered during composition, which must happen before launch() can be
    // called from the effect below.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        handleLoginResult(uiEventHandler, result)
    }

    // The effect is keyed on showLoginForm, so it runs again only when the value changes: false to
    // true launches once, and the flag must go back to false before another true can launch again.
    LaunchedEffect(uiState.value.showLoginForm) {
        if (uiState.value.showLoginForm) {
            activity?.let {
                val intent = AuthHelper.createAuthIntent("", it)
                launcher.launch(intent)
                // HideLoginForm is sent right after the launch, not after the result, so the flag
                // can reset while the auth activity is still in front.
                extractUiEventHandler(uiEventHandler).invoke(SingleLoginUiEvent.HideLoginForm)
            }
        }
    }
    // Основной контейнер для центрирования содержимого
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppTheme.colors.background),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // weight(1f) gives this box all the height the button does not use, which keeps the logo
        // block centred and the button at the bottom.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            contentAlignment = Alignment.Center
        ) {
            // Контейнер
            Column(
                modifier = Modifier
                    .fillMaxWidth(0.7f)
                    .padding(start = AppColors.padding, end = AppColors.padding),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Лого
                Image(
                    painterResource(R.drawable.ic_wialon_logo_small),
                    ""
                )

                // Отступ над текстом
                VerticalSpacer(height = AppColors.spacing)

                // Текст
                Text(
                    text = stringResource(R.string.app_name),
                    color = AppTheme.colors.textPrimary,
                    fontSize = 36.sp,
                    fontWeight = FontWeight.Bold
                )

                // Отступ под текстом
                VerticalSpacer(height = AppColors.spacing)


                Text(
                    text = stringResource(R.string.login_this_is_a_login_flow),
                    color = AppTheme.colors.textSecondary,
                    fontSize = 24.sp,
                )



            }
        }

        // Кнопка входа
        AppButton(
            modifier = Modifier.padding(AppColors.padding),
            text = stringResource(R.string.login),
            enabled = true,
            onClick = { handleLoginClick(uiState, showPrivacyDialog, context, handleUiEvent) },
            onLongClick = { showAuthHashFormOnClick(showAuthHashForm) }
        )
    }

    // Диалоговые окна
    if (showPrivacyDialog.value) {
        // This is read inside the composable scope because composition locals cannot be read from
        // the click lambda; the lambda captures this value.
        val uriHandler = LocalUriHandler.current
        val privacyText = stringResource(R.string.privacy_policy_request)
        // The first and last '%' mark the link. Stripping the markers leaves the start index
        // unchanged but moves the end one place left. Example: "Read %policy% now" gives 5 and 12,
        // and in "Read policy now" the word spans [5, 11), hence the -1. The string needs exactly
        // these two markers, because any other '%' is also removed and shifts the range.
        val linkStart = privacyText.indexOf("%")
        val linkEnd = privacyText.lastIndexOf("%") -1

        val annotatedString = buildAnnotatedString {
            append(privacyText.replace("%", ""))
            addStyle(
                style = SpanStyle(
                    color = Color(0xFF64B5F6),
                    textDecoration = TextDecoration.Underline,
                    fontSize = 16.sp,
                ),
                start = linkStart,
                end = linkEnd
            )
            // The annotation uses the same start and end as the style, so the tagged range and the
            // underlined range always match.
            addStringAnnotation(
                tag = "URL",
                annotation = "",
                start = linkStart,
                end = linkEnd
            )

        }

        // Dismissing and declining only clear the local flag and send no event, so the next tap
        // shows the dialog again while isNeedToShowPrivacyDialog stays true.
        AppDialog(
            title = stringResource(R.string.privacy_policy),
            annotatedMessage = annotatedString,
            positiveButtonText = stringResource(R.string.accept),
            negativeButtonText = stringResource(R.string.decline),
            onDismissRequest = { hidePrivacyDialog(showPrivacyDialog) },
            onPositiveButtonClick = { onPolicyAccepted(handleUiEvent) },
            onNegativeButtonClick = { onPrivacyDeclined(showPrivacyDialog) },
            onMessageClick = { openPolicyLink(uriHandler) }
        )
    }

    if (showAuthHashForm.value) {
        // Confirming forwards the text and does not clear showAuthHashForm here; only
        // onDismissRequest resets it.
        AppInputDialog(
            title = "Enter AuthHash",
            onPositiveButtonClick = { authHash -> onAuthHashEntered(handleUiEvent, authHash) },
            onDismissRequest = { hideAuthHashForm(showAuthHashForm) }
        )
    }
}

/**
 * On long press, only the local AuthHash input dialog is shown. No event is sent until a hash is
 * confirmed.
 */
private fun showAuthHashFormOnClick(showAuthHashForm: MutableState<Boolean>) {
    showAuthHashForm.value = true
}

/**
 * On tap, the privacy dialog takes priority. Otherwise the auth form request goes through
 * AuthHelper.runIfOnline with the given context.
 */
private fun handleLoginClick(
    uiState: State<SingleLoginUiState>,
    showPrivacyDialog: MutableState<Boolean>,
    context: Context,
    handleUiEvent: (SingleLoginUiEvent) -> Unit
) {
    // The privacy check comes first, so the auth form cannot be requested until the state stops
    // asking for the dialog.
    if (uiState.value.isNeedToShowPrivacyDialog) {
        showPrivacyDialog.value = true
    } else {
        AuthHelper.runIfOnline(context) { openAuthForm(handleUiEvent) }
    }
}

private fun openAuthForm(handleUiEvent: (SingleLoginUiEvent) -> Unit) {
    // This event does not open anything on its own; the screen launches the auth activity only
    // when the resulting state sets showLoginForm.
    handleUiEvent(SingleLoginUiEvent.OpenAuthForm)
}

private fun hidePrivacyDialog(showPrivacyDialog: MutableState<Boolean>) {
    showPrivacyDialog.value = false
}

private fun onPolicyAccepted(handleUiEvent: (SingleLoginUiEvent) -> Unit) {
    handleUiEvent(SingleLoginUiEvent.PolicyAccepted)
}

/**
 * The State is read when the call happens, so callbacks that were captured once still reach the
 * current handler.
 */
private fun extractUiEventHandler(handler: State<(SingleLoginUiEvent) -> Unit>): (SingleLoginUiEvent) -> Unit {
    return handler.value
}

private fun onPrivacyDeclined(showPrivacyDialog: MutableState<Boolean>) {
    showPrivacyDialog.value = false
}

private fun openPolicyLink(uriHandler: UriHandler) {
    uriHandler.openUri("")
}

private fun hideAuthHashForm(showAuthHashForm: MutableState<Boolean>) {
    showAuthHashForm.value = false
}

private fun onAuthHashEntered(handleUiEvent: (SingleLoginUiEvent) -> Unit, authHash: String) {
    // The hash goes out exactly as the dialog returns it; nothing is trimmed or checked here.
    handleUiEvent(SingleLoginUiEvent.LoginWithAuthHash(authHash))
}
private fun handleLoginResult(handler: State<(SingleLoginUiEvent) -> Unit>, result: ActivityResult) {
    // Only RESULT_OK leads to Login; a cancelled result or any other code sends nothing, and the
    // result's Intent data is never read.
    if (result.resultCode == Activity.RESULT_OK) {
        extractUiEventHandler(handler).invoke(SingleLoginUiEvent.Login)
    }
}
