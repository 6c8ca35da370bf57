/*
 * Lists the account screens, each tied to a private integer code.
 */
package account

enum class AccountListScreen(private val code: Int) {
    LIST(0), NEW_LOGIN(1), ACTIVE_LOGIN(2), SHOW_LOGOUT(3);
    companion object
}
