package logout

import a1.m3_2
import account.AccountListUiState
import androidx.compose.runtime.Composable
import b1.b_2
import d1.a_2
import j8.t_2
import theme.AppColorDefaults

object LogoutScreenComposables {

    val logoutButtonLambda: @Composable () -> Unit = {
        m3_2.d(
            imageVector = a_2.a(b_2.a.a()),
            contentDescription = "",
            tint = AppColorDefaults.iconTint()
        )
    }

    /**
     * This uses default account state, and every callback is a no-op, so interactions in this
     * dialog have no effect.
     */
    val logoutDialogLambda: @Composable () -> Unit = {
        LogoutScreen(
            t_2.a(),
            AccountListUiState(),
            {},
            {},
            {},
            {},
            {},
            {})
    }
}
