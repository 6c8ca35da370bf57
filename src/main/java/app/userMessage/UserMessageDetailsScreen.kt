/*
 * Renders one selected user message from the shared UserMessageUiState. A Scaffold places a title
 * bar above a body that shows the head, a relative date and the body text, and the title bar's
 * back arrow pops the Compose NavController. Both parts read the same state and show nothing while
 * no message is selected.
 */
package app.userMessage

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Scaffold
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavController
import app.list.DateFormatter
import app.search.AppBar
import app.theme.AppTheme
import androidx.compose.foundation.layout.PaddingValues

@Composable
fun UserMessageDetailsScreen(
    navController: NavController,
    uiState: UserMessageUiState
) {
    // The padding that Scaffold hands to content includes the top bar, and DetailsBody applies it
    // so text is not drawn under the bar.
    Scaffold(
        topBar = { DetailsTitleBar(uiState = uiState, navController = navController)  },
        backgroundColor = AppTheme.colors.background,
        content = { padding -> DetailsBody(uiState = uiState, padding = padding) }
    )
}
@Composable
fun DetailsTitleBar(uiState: UserMessageUiState, navController: NavController) {
    // The title is blank when no message is selected or its head is null.
    val title =  uiState.userMessageToRead?.head ?: ""
    AppBar(
        title = title,
        navigationIcon = Icons.Filled.ArrowBack,
        windowInsets = AppBarDefaults.topAppBarWindowInsets,
        onNavigationClick = {
            navigateBackFromDetails(navController = navController)
        }
    )
}

fun navigateBackFromDetails(navController: NavController) {
    // This pops only the NavController's back stack; leaving the whole controller goes through the
    // router instead.
    navController.popBackStack()
}

@Composable
fun DetailsBody(
    uiState: UserMessageUiState,
    padding: PaddingValues
) {
    Column(
        modifier = Modifier
            .padding(padding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        uiState.userMessageToRead?.let { message ->
            val title = message.head
            val time = message.time
            val serverTime = uiState.serverTime
            val body = message.body

            // All four values must be present. The view model requests server time only after the
            // messages load, so the body stays empty while serverTime is still null.
            if (title != null && time != null && serverTime != null && body != null) {
                UserMessage(
                    head = title,
                    stringDate = DateFormatter.formatRelativeDateTime(
                        context = LocalContext.current,
                        timestamp = time,
                        serverTime = serverTime
                    ),
                    body = body
                )
            }
        }
    }
}
