/*
 * Shows the stored Android accounts as a scrollable list where each row can start a login or
 * delete its account. AccountList turns every Account in the UI state into an AccountItem. It
 * splits the account name into a title and an optional subtitle, and it flags the row whose name
 * matches the account being logged in. AccountItem only lays out the row and passes taps to its
 * callbacks, so all state comes from AccountListUiState.
 */
package account

import android.accounts.Account
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.jalberix.wialon_local_1504.R
import app.ui.divider.AppDivider
import app.ui.divider.AppTextDivider
import app.ui.spacer.AppSpacer
import theme.AppTheme
import theme.itemHeight
import theme.itemSpacing
import theme.itemStartSpacing
import theme.subtitleTextSize
import theme.titleTextSize

@Composable
fun AccountList(
    uiState: AccountListUiState,
    modifier: Modifier = Modifier,
    onLogin: (Account) -> Unit,
    onDeleteAccount: (Account) -> Unit,
    onHideError: () -> Unit
) {
    Column(modifier = modifier
        .fillMaxWidth()
        .background(AppTheme.colors.background)) {
        AppTextDivider(text = stringResource(R.string.navigation_accounts))
        AppDivider()
        LazyColumn {
            // Each name is split on the backslash character: alice\corp gives username alice and
            // domain corp, and a\b\c gives a and c. With no backslash, both calls return the whole
            // name, so the domain equals the username and the subtitle is dropped.
            items(uiState.accounts) { account ->
                val username = account.name.substringBefore("\\")
                val domain = account.name.substringAfterLast("\\")
                // A row is marked as logging in only when its name equals the name of
                // accountForLogin, so no row matches while that is null. A tap runs the login
                // callback first and then clears the shown error.
                AccountItem(
                    username = username,
                    subtitle = if (domain != username) domain else null,
                    showCurrentUser = account.name == uiState.accountForLogin?.name,
                    onLogin = {
                        onLogin(account)
                        onHideError()
                    },
                    onDeleteAccount = { onDeleteAccount(account) }
                )
            }
        }
    }
}

@Composable
fun AccountItem(
    username: String,
    showCurrentUser: Boolean,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    onLogin: () -> Unit,
    onDeleteAccount: () -> Unit
) {
    Column(modifier = modifier.fillMaxWidth()) {
        // The whole row is clickable, so a tap anywhere outside the delete button starts the
        // login.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(itemHeight)
                .background(AppTheme.colors.surface)
                .clickable { onLogin() },
            verticalAlignment = Alignment.CenterVertically
        ) {
            AppSpacer(size = itemStartSpacing)
            // Weight 1 gives the text column all the width left after the spacers and the 40 dp
            // box, which pushes the box to the end of the row.
            Column(
                modifier = Modifier.weight(1f)
            ) {
                Text(
                    text = username,
                    color = AppTheme.colors.primary,
                    fontSize = titleTextSize
                )
                if (subtitle != null) {
                    Text(
                        text = subtitle,
                        color = AppTheme.colors.secondary,
                        fontSize = subtitleTextSize
                    )
                }
            }
            AppSpacer(size = itemSpacing)
            // The fixed 40 dp box keeps the row's layout unchanged when the spinner and the delete
            // button swap.
            Box(
                modifier = Modifier.size(40.dp),
                contentAlignment = Alignment.Center
            ) {
                // Progress replaces the delete button for the account being logged in
                if (showCurrentUser) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        color = AppTheme.colors.accent,
                        strokeWidth = 2.dp
                    )
                } else {
                    IconButton(onClick = { onDeleteAccount() }) {
                        Icon(
                            imageVector = Icons.Filled.Delete,
                            contentDescription = null
                        )
                    }
                }
            }
            AppSpacer(size = itemSpacing)
        }
        // Every item, including the last, ends with its own divider under the row.
        AppDivider()
    }
}
