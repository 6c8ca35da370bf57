/*
 * Holds fixed composable lambdas that draw a person icon, an empty account list and a sample
 * account item. Every callback is a no-op, so none of them needs real state or handlers.
 */
package account

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.Composable
import theme.AppTheme

internal object AccountListComposables {
    val textFieldContent: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Person,
            contentDescription = "",
            tint = AppTheme.colors.primary
        )
    }

    /**
     * Uses a default AccountListUiState and ignores every action.
     */
    val accountListContent: @Composable () -> Unit = {
        AccountList(uiState = AccountListUiState(),
            onLogin = { },
            onDeleteAccount = { },
            onHideError = { }
        )
    }

    val loginFormContent: @Composable () -> Unit = {
        AccountItem(
            username = "username",
            showCurrentUser = true,
            subtitle = "https://serverurl.com",

            onDeleteAccount = { },
            onLogin = { },
        )
    }
}
