/*
 * A closed set of user intents for the account screens; because the interface is sealed, a `when`
 * over it can cover every case without an else branch.
 */
package account

import android.accounts.Account

sealed interface AccountAction {
    object Dismiss : AccountAction
    object Back : AccountAction
    object Retry : AccountAction
    object Refresh : AccountAction
    object Confirm : AccountAction
    object Cancel : AccountAction
    object ClearAll : AccountAction
    data class Login(val account: Account) : AccountAction
    data class LoginUser(val userName: String, val showCurrent: Boolean) : AccountAction
    data class LoginWithAuthHash(val authHash: String) : AccountAction
    data class Logout(val isSilent: Boolean) : AccountAction
    /**
     * Carries the account to remove and whether to log out as well.
     */
    data class DeleteAccount(val account: Account, val logout: Boolean) : AccountAction
}
