/*
 * Stacks a themed TopAppBar and the caller's extra content in one Column, so the modifier sizes
 * and places both together and the content always follows the bar.
 */
package app.search

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import theme.AppTheme

/**
 * The screens' top bar: a one-line title, a navigation icon (back by default; null for none),
 * optional action icons at the end, and optional content drawn right under the bar (a search
 * field, tabs).
 */
@Composable
fun AppBar(
    title: String,
    modifier: Modifier = Modifier,
    navigationIcon: ImageVector? = Icons.AutoMirrored.Filled.ArrowBack,
    windowInsets: WindowInsets = AppBarDefaults.topAppBarWindowInsets,
    elevation: Dp = AppBarDefaults.TopAppBarElevation,
    onNavigationClick: () -> Unit = {},
    actions: @Composable RowScope.() -> Unit = {},
    content: @Composable ColumnScope.() -> Unit = {},
) {
    Column(modifier = modifier) {
        // The title is capped at one line with an ellipsis, and the colors come from AppTheme's
        // primary and onPrimary rather than from the caller.
        TopAppBar(
            title = { Text(text = title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
            windowInsets = windowInsets,
            navigationIcon = navigationIcon?.let { icon ->
                {
                    // Reached only for a non-null navigationIcon: a null icon makes let yield
                    // null, so the bar gets no navigation slot and onNavigationClick never fires.
                    IconButton(onClick = onNavigationClick) {
                        Icon(imageVector = icon, contentDescription = null)
                    }
                }
            },
            actions = actions,
            backgroundColor = AppTheme.colors.primary,
            contentColor = AppTheme.colors.onPrimary,
            elevation = elevation,
        )
        // Drawn after the bar inside the same Column, so a search field or tabs sit below it; the
        // default empty lambda adds nothing.
        content()
    }
}
