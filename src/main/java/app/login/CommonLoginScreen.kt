/*
 * Shows the saved-account login screen and forwards every user choice to the caller as an
 * AccountAction through handleUiEvent. On entering composition it sends Refresh, and on leaving it
 * sends Back. The logoutSuccess, noAccounts, accessDenied and localExpired flags in uiState are
 * turned into navigation or error callbacks when they become true. Login, delete and "sign in
 * another" taps are wrapped in WialonAuthHelper.runIfOnline(context), while local remembered state
 * holds the account awaiting delete confirmation and whether each dialog is visible.
 */
package app.login

import account.AccountAction
import account.AccountAuthHandler
import account.AccountList
import account.AccountListUiState
import android.accounts.Account
import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.auth.WialonAuthHelper
import app.dialog.AppConfirmationDialog
import app.dialog.AppInputDialog
import app.dialog.AppMessageDialog
import app.ui.spacer.VerticalSpacer
import app.ui.button.AppButton
import theme.AppColors
import theme.AppTheme
import com.jalberix.wialon_local_1504.R

@Composable
fun CommonLoginScreen(
    uiState: AccountListUiState,
    handleUiEvent: (AccountAction) -> Unit,
    onLogoutSuccess: () -> Unit,
    onNoAccounts: () -> Unit,
    onShowError: (Int) -> Unit,
    onHideError: () -> Unit
) {
    val context: Context = LocalContext.current
    // A non-null value is what makes the delete confirmation appear; remember keeps it across
    // recompositions only, so it is lost if the composition is recreated.
    var pendingDeleteAccount by remember { mutableStateOf<Account?>(null) }
    var showAuthHashDialog by remember { mutableStateOf(false) }
    var showLocalExpiredDialog by remember { mutableStateOf(false) }
    // Keyed on Unit, so the refresh runs once per entry into composition rather than on every
    // recomposition.
    LaunchedEffect(Unit) { handleUiEvent(AccountAction.Refresh) }

    // Each of these effects restarts only when its flag changes, and the if ignores the change
    // back to false, so a flag that stays true fires its callback once (false→true fires,
    // true→true does not rerun).
    LaunchedEffect(uiState.logoutSuccess) { if (uiState.logoutSuccess) onLogoutSuccess() }
    LaunchedEffect(uiState.noAccounts) { if (uiState.noAccounts) onNoAccounts() }
    LaunchedEffect(uiState.accessDenied) { if (uiState.accessDenied) onShowError(R.string.access_denied) }
    LaunchedEffect(uiState.localExpired) { if (uiState.localExpired) onShowError(R.string.local_expiried) }
    // When the screen leaves composition, for example on navigation away, Back is sent so the
    // caller sees the exit.
    DisposableEffect(Unit) { onDispose { handleUiEvent(AccountAction.Back) } }

    AccountAuthHandler(
        uiState = uiState,
        handleUiEvent = handleUiEvent
    )

    // The inner column below takes weight 1f, filling all height left over by the button, which
    // keeps the button pinned to the bottom.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppTheme.colors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Верхняя часть: логотип, список аккаунтов
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            VerticalSpacer(height = 60.dp)
            Image(
                painter = painterResource(R.drawable.logo),
                contentDescription = "",
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentSize()
                    .padding(start = 48.dp, end = 48.dp)
            )
            VerticalSpacer(height = 60.dp)
            AccountList(
                uiState = uiState,
                modifier = Modifier,
                onLogin = { selectedAccount ->
                    WialonAuthHelper.runIfOnline(context) {
                        // The error is hidden before Login is sent, so a message from an earlier
                        // attempt is not left showing during the new one.
                        onHideError()
                        handleUiEvent(AccountAction.Login(selectedAccount))
                    }
                },
                onDeleteAccount = { account ->
                    WialonAuthHelper.runIfOnline(context) { pendingDeleteAccount = account }
                },
                onHideError = onHideError
            )
        }

        // Кнопка внизу
        val text = stringResource(R.string.sign_in_another)
        // A short tap sends Cancel after the runIfOnline wrapper, while a long tap opens the
        // AuthHash dialog directly without that wrapper.
        AppButton(
            text = text,
            modifier = Modifier.padding(AppColors.padding),
            onClick = {
                WialonAuthHelper.runIfOnline(context) {
                    onHideError()
                    handleUiEvent(AccountAction.Cancel)
                }
            },
            onLongClick = { showAuthHashDialog = true }
        )
    }
    // Dismissing resets the pending account to null, which removes the dialog; confirming sends
    // DeleteAccount for the account read at click time, with false as the second argument.
    pendingDeleteAccount?.let {
        val text = stringResource(R.string.really_delete_account)
        AppConfirmationDialog(
            message = text,
            onDismissRequest = { pendingDeleteAccount = null },
            onConfirm = {
                pendingDeleteAccount?.let { handleUiEvent(AccountAction.DeleteAccount(it, false)) }
            }
        )
    }
    // The entered text is passed to LoginWithAuthHash as typed, with no trimming or empty check
    // here.
    if (showAuthHashDialog) {
        AppInputDialog(
            title = "Enter AuthHash",
            onDismissRequest = { showAuthHashDialog = false },
            onPositiveButtonClick = { input ->
                handleUiEvent(AccountAction.LoginWithAuthHash(input))
            }
        )
    }
    if (showLocalExpiredDialog) {
        val text = stringResource(R.string.local_expiried)
        AppMessageDialog(
            message = text,
            onDismissRequest = { showLocalExpiredDialog = false },
            onPositiveButtonClick = { onLogoutSuccess() }
        )
    }
}
