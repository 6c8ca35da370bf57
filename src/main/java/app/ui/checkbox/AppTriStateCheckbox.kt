/*
 * Wraps the Material tri-state checkbox with the app theme's accent and outline colors. Unlike
 * AppCheckbox, it takes no enabled flag and sets no disabled color.
 */
package app.ui.checkbox

import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.TriStateCheckbox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.state.ToggleableState
import theme.AppTheme

@Composable
fun AppTriStateCheckbox(
    state: ToggleableState,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {

    val colors = CheckboxDefaults.colors(
        checkedColor = AppTheme.colors.accent,
        uncheckedColor = AppTheme.colors.outline
    )

    TriStateCheckbox(state, onClick, modifier, colors = colors)
}
