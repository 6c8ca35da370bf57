/*
 * Renders a search row on the theme surface: a search text field that fills the spare width,
 * optionally followed by a tri-state checkbox, with a divider underneath. The caller owns all the
 * state. It supplies the text and the checked value and receives changes through the three
 * callbacks, so the bar itself holds nothing.
 */
package app.search

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.state.ToggleableState
import app.ui.checkbox.AppTriStateCheckbox
import app.ui.divider.AppDivider
import app.ui.spacer.AppSpacer
import app.textfield.AppSearchTextField
import theme.AppTheme
import theme.paddingLarge
import theme.paddingSmall
import theme.spacing
import theme.verticalPadding

@Composable
fun AppSearchBar(
    searchText: String,
    checked: Boolean?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onSearchTextChange: (String) -> Unit,
    onCheckedChange: () -> Unit,
    onFocus: () -> Unit,
) {
    Column(
        modifier = modifier
    ) {
        Box(
            modifier = Modifier.background(AppTheme.colors.surface)
        ) {
            // When the checkbox is hidden, the end padding shrinks to paddingSmall so it matches
            // the start padding; with the checkbox shown it uses paddingLarge.
            Row(
                modifier = Modifier.padding(
                    start = paddingSmall,
                    top = verticalPadding,
                    end = if (enabled) paddingLarge else paddingSmall,
                    bottom = verticalPadding
                ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                AppSearchTextField(
                    modifier = Modifier.weight(1f),
                    value = searchText,
                    onValueChange = onSearchTextChange,
                    onFocus = onFocus,
                )
                if (enabled) {
                    AppSpacer(width = spacing)
                    AppTriStateCheckbox(
                        state = when (checked) {
                            true -> ToggleableState.On
                            false -> ToggleableState.Off
                            null -> ToggleableState.Indeterminate
                        },
                        onClick = onCheckedChange,
                    )
                }
            }
        }
        AppDivider()
    }
}
