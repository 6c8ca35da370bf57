/*
 * Renders the user message list inside a scaffold with a back-navigating app bar, driven only by
 * the uiState and the event callback passed in. When the screen enters composition it sends Load,
 * and when it leaves it sends UnsubscribeAll, so loading and teardown follow the screen's
 * lifetime. Each row shows its time relative to the server time. Tapping a row first sends
 * ShowMessage with that message and then navigates to the details route.
 */
package app.userMessage

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Scaffold
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import app.list.DateFormatter
import app.search.AppBar
import com.jalberix.wialon_local_1504.R
import theme.AppTheme

/**
 * Apart from the scaffold state, this composable keeps no state of its own. Every change to the
 * list arrives from the caller as a new uiState, which triggers recomposition.
 */
@Composable
fun UserMessageListScreen(
    navController: NavController,
    uiState: UserMessageUiState,
    handleUiEvent: (UserMessageUiEvent) -> Unit,
    onNavigateBack: () -> Unit
) {
    val scaffoldState = rememberScaffoldState()

    // Keyed on Unit, so Load is sent once each time the screen enters composition and is not
    // repeated on recompositions caused by new uiState values.
    LaunchedEffect(Unit) {
        handleUiEvent(UserMessageUiEvent.Load)
    }

    // Also keyed on Unit, so UnsubscribeAll is sent exactly once, when this composable leaves
    // composition. This mirrors the single Load sent on entry.
    DisposableEffect(Unit) {
        onDispose {
            handleUiEvent(UserMessageUiEvent.UnsubscribeAll)
        }
    }

    // The scaffold's padding values are applied to the Column so the list starts below the top bar
    // instead of under it.
    Scaffold(
        scaffoldState = scaffoldState,
        topBar = {
            AppBar(
                title = stringResource(R.string.settings_announcements),
                navigationIcon = Icons.AutoMirrored.Filled.ArrowBack,
                windowInsets = AppBarDefaults.topAppBarWindowInsets,
                onNavigationClick = { onNavigateBack() })
        },
        backgroundColor = AppTheme.colors.background,
        content = { paddingValues ->
            Column(modifier = Modifier.padding(paddingValues)) {
                LazyColumn {
                    // Items have no key, so rows are tracked by position. A message missing its
                    // head, time, body or isRead emits no row, and while serverTime is null no
                    // message emits one. For example, before serverTime arrives the list is blank
                    // even if userMessages holds ten entries.
                    items(uiState.userMessages) { message ->
                        // A message is shown only when all of its fields and the server time are known
                        message.head
                            ?.let { head ->
                                message.time
                                    ?.let { time ->
                                        uiState.serverTime
                                            ?.let { serverTime ->
                                                message.body
                                                    ?.let { body ->
                                                        message.isRead
                                                            ?.let { isSelected ->
                                                                UserMessage(
                                                                    head = head,
                                                                    stringDate = DateFormatter.formatRelativeDateTime(
                                                                        LocalContext.current,
                                                                        time,
                                                                        serverTime
                                                                    ),
                                                                    body = body,
                                                                    isSelectionMode = false,
                                                                    isSelected = isSelected,
                                                                    onClick = {
                                                                        handleUiEvent(
                                                                            UserMessageUiEvent.ShowMessage(
                                                                                message
                                                                            )
                                                                        )
                                                                        navController.navigate(
                                                                            "screen_user_message_details"
                                                                        )
                                                                    }
                                                                )
                                                            }
                                                    }
                                            }
                                    }
                            }
                    }
                }
            }
        }
    )
}
