/*
 * An immutable snapshot of the account list screen's state; since every field has a default,
 * AccountListUiState() gives the starting state.
 */
package account

import android.accounts.Account

data class AccountListUiState(
    val currentUsername: String? = null,
    val accounts: List<Account> = emptyList(),
    val logoutSuccess: Boolean = false,
    val accountForLogin: Account? = null,
    val accessDenied: Boolean = false,
    val localExpired: Boolean = false,
    val noAccounts: Boolean = false,
    val openAuthWithName: String? = null,
    val showCurrentUser: Boolean = true
)
