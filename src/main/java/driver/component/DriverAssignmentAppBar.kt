/*
 * Draws the top bar of the driver assignment screen: a title, a navigation button that calls
 * onClose, an optional Done action and a search field on the primary color. The search field is
 * controlled: it shows searchText and reports edits through onSearchTextChange, so the caller must
 * pass the new text back in for the field to change. onFocus is forwarded to the search field
 * unchanged. The Done button exists only when isMultiSelect is true, is clickable only while
 * visible is true, and calls onDone.
 */
package driver.component

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.AppBarDefaults
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Surface
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Done
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.search.AppBar
import app.search.AppSearchOnPrimaryBar
import theme.AppColors
import theme.AppTheme
import com.jalberix.wialon_local_1504.R

@Composable
fun DriverAssignmentAppBar(
    searchText: String,
    visible: Boolean,
    isMultiSelect: Boolean,
    onSearchTextChange: (String) -> Unit,
    onFocus: () -> Unit,
    onClose: () -> Unit,
    onDone: () -> Unit
) {
    AppBar(
        title = stringResource(R.string.assign_driver),
        windowInsets = AppBarDefaults.topAppBarWindowInsets,
        onNavigationClick = onClose,
        actions = {
            // The Done action shows when there are changes and is enabled while drivers are
            // listed.
            if (isMultiSelect) {
                // With isMultiSelect true and visible false, the button is still drawn, but
                // disabled, so taps do not reach onDone.
                IconButton(onClick = onDone, enabled = visible) {
                    Icon(imageVector = Icons.Filled.Done, contentDescription = null)
                }
            }
        },
        content = {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = AppTheme.colors.primary,
                content = {
                    AppSearchOnPrimaryBar(
                        modifier = Modifier.padding(
                            start = AppColors.horizontalPadding,
                            top = AppColors.verticalPadding,
                            end = AppColors.horizontalPadding,
                            bottom = AppColors.verticalPadding
                        ),
                        value = searchText,
                        onValueChange = onSearchTextChange,
                        onFocus = onFocus,
                    )
                }
            )
        },
    )
}
