/*
 * Wraps the Material checkbox with the app theme's accent, outline and disabled colors, passing
 * the other arguments through unchanged.
 */
package app.ui.checkbox

import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import theme.AppTheme

@Composable
fun AppCheckbox(
    checked: Boolean,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onCheckedChange: ((Boolean) -> Unit)? = null
) {
    val colors = CheckboxDefaults.colors(
        checkedColor = AppTheme.colors.accent,
        uncheckedColor = AppTheme.colors.outline,
        disabledColor = AppTheme.colors.disabled
    )

    // With the default null onCheckedChange, the checkbox gets no click handler and only displays
    // its state.
    Checkbox(checked, onCheckedChange, modifier, enabled, colors = colors)
}
