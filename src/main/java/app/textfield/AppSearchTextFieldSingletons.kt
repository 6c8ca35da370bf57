/*
 * Holds composable lambdas in object-level vals, so each lambda is built once and the same
 * instance is reused wherever it is passed. The label and icons read their strings, colors and
 * sizes from resources and the theme when they are invoked, not when they are created.
 */
package app.textfield

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.jalberix.wialon_local_1504.R
import theme.AppColorDefaults
import theme.AppColors
import theme.AppTheme

internal object AppSearchTextFieldSingletons {
    /**
     * Because stringResource and AppTheme are read on each invocation, the shared lambda still
     * follows the current locale and theme.
     */
    val searchLabelLambda: @Composable () -> Unit = {
        Text(
            stringResource(R.string.search),
            color = AppTheme.colors.textSecondary,
            fontSize = AppColors.hintTextSize
        )
    }

    val leadingIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Search,
            contentDescription = "",
            tint = AppColorDefaults.iconTint
        )
    }

    /**
     * The clear icon is only drawn here; the lambda has no click handling, so clearing the text
     * has to be wired up wherever the icon is placed.
     */
    val trailingIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Clear,
            contentDescription = "",
            tint = AppColorDefaults.iconTint
        )
    }

    private val searchTextFieldLambda: @Composable () -> Unit = {
        AppSearchTextField(value = "", onValueChange = {}, onFocus = {})
    }
}
