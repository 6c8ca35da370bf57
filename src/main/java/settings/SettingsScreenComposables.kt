/*
 * Keeps the settings screen's composable content as lambdas created once inside an object, so
 * callers hand the same function instance to Compose on every recomposition. topBarLambda draws a
 * themed TopAppBar whose title slot is itself a cached lambda showing the navigation settings
 * string. disabledNotificationsLambda draws a padded notice for use as a lazy-list item.
 * scaffoldLambda renders SettingsScreen with a new nav controller and a default SettingsUiState.
 */
package settings

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.AppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation.compose.rememberNavController
import com.jalberix.wialon_local_1504.R
import theme.AppColors
import theme.AppTheme
import theme.AppTypography

object SettingsScreenComposables {
    // Cache all composable lambdas

    val topBarLambda: @Composable () -> Unit = { topBar() }
    /**
     * Private, so the title is only reached through topBar's title slot.
     */
    private val navigationSettingsLambda: @Composable () -> Unit = { navigationSettingsTitle() }
    /**
     * The LazyItemScope receiver lets this be passed directly as item content inside a LazyColumn
     * or LazyRow.
     */
    val disabledNotificationsLambda: @Composable LazyItemScope.() -> Unit = { disabledNotificationsItem() }
    private val scaffoldLambda: @Composable () -> Unit = { scaffoldContent() }

    @Composable
    private fun topBar() {
        // Colors come from AppTheme at composition time, so the bar follows whichever theme is
        // active.
        TopAppBar(
            title = navigationSettingsLambda,
            windowInsets = AppBarDefaults.topAppBarWindowInsets,
            backgroundColor = AppTheme.colors.primary,
            contentColor = AppTheme.colors.onPrimary,
            elevation = AppBarDefaults.TopAppBarElevation
        )
    }

    @Composable
    private fun navigationSettingsTitle() {
        Text(text = stringResource(R.string.navigation_settings))
    }

    @Composable
    private fun LazyItemScope.disabledNotificationsItem() {
        Text(
            text = stringResource(R.string.settings_notifications_disabled),
            modifier = Modifier
                .padding(start = AppColors.screenPadding, end = AppColors.screenPadding),
            color = AppTheme.colors.secondaryText,
            style = AppTypography.body
        )
    }

    // Settings screen with a default state and no-op callbacks
    @Composable
    private fun scaffoldContent() {
        SettingsScreen(rememberNavController(), SettingsUiState(), {}, {})
    }
}
