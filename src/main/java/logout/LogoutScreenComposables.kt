/*
 * Holds two ready-made composable lambdas for logout: an auto-mirrored exit icon tinted with the
 * app's icon tint, and a logout screen.
 */
package logout

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import account.AccountListUiState
import androidx.compose.runtime.Composable
import androidx.navigation.compose.rememberNavController
import theme.AppColorDefaults

object LogoutScreenComposables {

    val logoutButtonLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ExitToApp,
            contentDescription = "",
            tint = AppColorDefaults.iconTint
        )
    }

    /**
     * Builds the screen with its own remembered nav controller, a default AccountListUiState and
     * six empty callbacks, so none of its actions reach any caller.
     */
    val logoutDialogLambda: @Composable () -> Unit = {
        LogoutScreen(
            rememberNavController(),
            AccountListUiState(),
            {},
            {},
            {},
            {},
            {},
            {})
    }
}
