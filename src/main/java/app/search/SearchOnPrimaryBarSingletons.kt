/*
 * Supplies a search field's placeholder text and its search and close icons as composable lambdas
 * stored in one object. Each lambda calls a private composable below. Those composables take their
 * text from string resources and their colours and font size from the theme objects.
 */
package app.search

import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.jalberix.wialon_local_1504.R
import theme.AppColorDefaults
import theme.AppColors
import theme.AppTheme

internal object SearchOnPrimaryBarSingletons {
    /**
     * Built once when the object is initialised, so every read gets the same lambda instead of a
     * new one.
     */
    private val searchPlaceholderContent: @Composable () -> Unit = { searchPlaceholder() }

    val leadingIconContent: @Composable () -> Unit = { leadingIcon() }

    val trailingIconContent: @Composable () -> Unit = { trailingIcon() }

    /**
     * Gives read-only access to the private placeholder lambda and returns that same stored
     * instance on each read.
     */
    val searchPlaceholderContentGetter: @Composable () -> Unit
        get() = searchPlaceholderContent
}

@Composable
private fun searchPlaceholder() {
    Text(
        text = stringResource(R.string.search),
        color = AppTheme.colors.text,
        fontSize = AppColors.searchFontSize,
    )
}

@Composable
private fun leadingIcon() {
    Icon(
        imageVector = Icons.Filled.Search,
        contentDescription = "",
        tint = AppColorDefaults.iconTint,
    )
}

@Composable
private fun trailingIcon() {
    Icon(
        imageVector = Icons.Filled.Close,
        contentDescription = "",
        tint = AppColorDefaults.iconTint,
    )
}
