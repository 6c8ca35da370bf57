/*
 * Connects the account list state to an external auth screen. When openAuthWithName turns
 * non-null, it builds an auth intent for that name, launches it through an activity-result
 * launcher and sends Retry. The result callback then sends LoginUser on RESULT_OK, or ClearAll for
 * any other result code.
 */
package account

import android.app.Activity
import androidx.activity.compose.LocalActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import app.auth.WialonAuthHelper.createAuthIntent

@Composable
fun AccountAuthHandler(
    uiState: AccountListUiState,
    handleUiEvent: (AccountAction) -> Unit
) {
    val currentActivity = LocalActivity.current
    // Keeps the latest handleUiEvent, so the launcher callback and the effect, which outlive
    // recompositions, never call a stale lambda.
    val currentHandleUiEvent by rememberUpdatedState(handleUiEvent)
    val authActivity = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Falls back to an empty name when openAuthWithName is null at result time.
            currentHandleUiEvent(
                AccountAction.LoginUser(
                    uiState.openAuthWithName ?: "",
                    uiState.showCurrentUser
                )
            )
        } else {
            currentHandleUiEvent(
                AccountAction.ClearAll
            )
        }
    }

    // Launches the auth screen whenever a host is requested
    LaunchedEffect(uiState.openAuthWithName) {
        uiState.openAuthWithName?.also {
            // Without a current activity, no intent is launched and Retry is not sent.
            currentActivity?.also { activity ->
                val authIntent = createAuthIntent(
                    existsUser = it,
                    activity = activity
                )
                authActivity.launch(authIntent)
                currentHandleUiEvent(AccountAction.Retry)
            }
        }
    }
}
