package driver.component

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.AppBarDefaults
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

/**
 * Assign-driver app bar with a Done action and a search field below the title.
 */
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
        actionEnabled = visible,
        actionVisible = isMultiSelect,
        actionIcon = Icons.Filled.Done,
        windowInsets = AppBarDefaults.topAppBarWindowInsets,
        onRightActionClick = onDone,
        onLeftActionClick = onClose,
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
                        searchText = searchText,
                        onSearchTextChange = onSearchTextChange,
                        onSearchFocusChange = onFocus,
                    )
                }
            )
        },
    )
}
