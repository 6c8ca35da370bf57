/*
 * Top bar with back navigation and an optional done button; a new notification shows a fixed title
 * instead of the given one.
 */
package notification.flow.component

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Done
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import com.jalberix.wialon_local_1504.R
import androidx.compose.ui.res.stringResource
import app.search.AppBar

@Composable
fun NotificationTypeTopBar(
    isNew: Boolean,
    title: String,
    enableMenu: Boolean = true,
    onDone: () -> Unit,
    onNavigateBack: () -> Unit
) {
    var titleText = title
    val insets = TopAppBarDefaults.windowInsets
    // When isNew is true the passed title is ignored and the new_notification string is shown.
    if (isNew) {
        titleText = stringResource(R.string.new_notification)
    }
    AppBar(
        title = titleText,
        windowInsets = insets,
        onNavigationClick = onNavigateBack,
        actions = {
            if (enableMenu) {
                // The done button is drawn only while enableMenu is true, which is the default;
                // its icon has no content description.
                IconButton(onClick = onDone) { Icon(imageVector = Icons.Filled.Done, contentDescription = null) }
            }
        }
    )
}
