/*
 * Shows the account list with a logout button, and sends every user choice to the caller as an
 * AccountAction through handleUiEvent. The caller owns AccountListUiState and feeds it back in,
 * and this screen answers flags in that state by calling its navigation and error callbacks. On
 * entering composition it sends Confirm and then Refresh, and on leaving it sends Back. Deleting
 * an account first stores the account locally, which opens a confirmation dialog before the event
 * is sent.
 */
package logout

import account.AccountAction
import account.AccountAuthHandler
import account.AccountList
import account.AccountListUiState
import android.accounts.Account
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.PaddingValues
import androidx.navigation.NavController
import app.auth.WialonAuthHelper.runIfOnline
import app.dialog.AppConfirmationDialog
import app.search.AppBar
import app.ui.button.AppButton
import com.jalberix.wialon_local_1504.R
import theme.AppTheme
import theme.defaultPadding

@Composable
fun LogoutScreen(
    navController: NavController,
    uiState: AccountListUiState,
    handleUiEvent: (AccountAction) -> Unit,
    onSaveSubDestination: () -> Unit,
    onLogoutSuccess: () -> Unit,
    onNoAccounts: () -> Unit,
    onShowError: (Int) -> Unit,
    onHideError: () -> Unit
) {
    val context = LocalContext.current
    val scaffoldState = rememberScaffoldState()
    // Holds the account waiting for delete confirmation; while it is non-null the dialog at the
    // end of this function is shown, and remember keeps it across recompositions.
    var accountToDelete: Account? by remember { mutableStateOf(null) }

    // Keyed on Unit, so it runs once each time the screen enters composition, sending Confirm
    // before Refresh.
    LaunchedEffect(Unit) {
        handleUiEvent.invoke(AccountAction.Confirm)
        handleUiEvent.invoke(AccountAction.Refresh)
    }

    // Keyed on the flag, so it reruns only when the value changes; a flag that stays true fires
    // the callback once, and a false-then-true change fires it again.
    LaunchedEffect(uiState.logoutSuccess) {
        if (uiState.logoutSuccess) onLogoutSuccess()
    }

    LaunchedEffect(uiState.noAccounts) {
        if (uiState.noAccounts) onNoAccounts()
    }

    LaunchedEffect(uiState.accessDenied) {
        if (uiState.accessDenied) {
            // Passes the string resource id, not the text, so the caller resolves and shows the
            // message.
            onShowError(R.string.access_denied)
        }
    }

    // onDispose runs when the screen leaves composition, so Back is sent even when navigation
    // skips the app bar buttons.
    DisposableEffect(Unit) {
        onDispose {
            handleUiEvent.invoke(AccountAction.Back)
        }
    }

    AccountAuthHandler(uiState = uiState, handleUiEvent = handleUiEvent)

    val colors = AppTheme.colors

    val topBar: @Composable () -> Unit = {
        val username = uiState.currentUsername.orEmpty()
        AppBar(
            title = username,
            navigationIcon = Icons.Default.ArrowBack,
            windowInsets = AppBarDefaults.topAppBarWindowInsets,
            onNavigationClick = remember(navController) { { navController.navigateUp(); Unit } },
            actions = {
                val handleNavClick = remember(onSaveSubDestination, handleUiEvent) {
                    {
                        // Saves the sub-destination before Dismiss is sent.
                        onSaveSubDestination()
                        handleUiEvent.invoke(AccountAction.Dismiss)
                    }
                }
                IconButton(onClick = handleNavClick) {
                    Icon(Icons.Default.ArrowBack, null)
                }
            }
        )
    }

    val content: @Composable (PaddingValues) -> Unit = { padding ->
        Column(
            modifier = Modifier.padding(padding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // weight(1F) lets the list take the column height left over, so the logout button
            // stays below it.
            AccountList(
                uiState = uiState,
                modifier = Modifier
                    .padding(top = 60.dp)
                    .weight(1F),
                onLogin = {
                    runIfOnline(context) {
                        // Clears any shown error before the login event, and both run only inside
                        // the runIfOnline block.
                        onHideError()
                        handleUiEvent.invoke(AccountAction.Login(it))
                    }
                },
                onDeleteAccount = {
                    runIfOnline(context) {
                        // Nothing is deleted here; setting this state only opens the confirmation
                        // dialog.
                        accountToDelete = it
                    }
                },
                onHideError = onHideError
            )
            AppButton(
                text = stringResource(R.string.logout),
                modifier = Modifier.padding(defaultPadding),
                onClick = {
                    // Only hiding the error depends on connectivity; the logout event is always sent.
                    runIfOnline(context) { onHideError.invoke() }
                    handleUiEvent.invoke(AccountAction.Logout(false))
                }
            )
        }
    }

    Scaffold(
        scaffoldState = scaffoldState,
        topBar = topBar,
        backgroundColor = colors.background,
        content = content
    )

    // Dismissing clears the pending account. Confirming sends DeleteAccount with logout set to
    // true for the stored account.
    accountToDelete?.let {
        AppConfirmationDialog(
            message = stringResource(R.string.really_delete_account),
            onDismissRequest = { accountToDelete = null },
            onConfirm = {
                accountToDelete?.let { account ->
                    handleUiEvent.invoke(
                        AccountAction.DeleteAccount(
                            account = account,
                            logout = true
                        )
                    )
                }
            }
        )
    }
}
