/*
 * Draws one settings row with a label on the left and a switch on the right. Optional dividers sit
 * above and below it as siblings of the Row, so the caller's layout places them outside the row's
 * fixed height. The switch keeps no state of its own. It shows the caller's checked value, so a
 * toggle appears only if the caller updates that value in onCheckedChange.
 */
package ui.switches

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import app.ui.divider.AppDivider
import theme.AppTheme
import theme.AppTypography
import theme.horizontalPadding
import theme.itemHeight
import theme.switchThumbColor

@Composable
fun AppSwitch(
    text: String,
    checked: Boolean,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    showTopDivider: Boolean = true,
    showBottomDivider: Boolean = true,
    onCheckedChange: (Boolean) -> Unit,
) {
    // Callers stacking rows can turn one edge off so adjacent rows do not draw two dividers.
    if (showTopDivider) {
        AppDivider()
    }
    Row(
        modifier = modifier
            .background(AppTheme.colors.background)
            .fillMaxWidth()
            .height(itemHeight),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            modifier = Modifier
                .padding(start = horizontalPadding)
                .weight(1f),
            text = text,
            textAlign = TextAlign.Start,
            style = AppTypography.body1,
            color = when {
                // The label greys out together with the switch when enabled is false.
                enabled -> AppTheme.colors.textPrimary
                else -> AppTheme.colors.disabledContent
            },
        )
        Switch(
            modifier = Modifier.padding(end = horizontalPadding),
            checked = checked,
            colors = SwitchDefaults.colors(
                checkedThumbColor = AppTheme.colors.buttonBackground,
                checkedTrackColor = AppTheme.colors.buttonBackground,
                uncheckedThumbColor = switchThumbColor,
                uncheckedTrackColor = AppTheme.colors.textPrimary,
            ),
            onCheckedChange = { onCheckedChange(it) },
            enabled = enabled,
        )
    }
    // Placed after the Row, so it draws below the row rather than inside it.
    if (showBottomDivider) {
        AppDivider()
    }
}
