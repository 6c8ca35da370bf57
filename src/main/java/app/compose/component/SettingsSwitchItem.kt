/*
 * A settings row with a label and a Material switch, followed by an optional divider strip drawn
 * as a coloured spacer. The row's clickable is the only input, because the switch gets no change
 * handler and so does not react to touches itself. With showSwitch, a remembered local value flips
 * at once, so the switch moves before the caller responds. Without it, the row reports the inverse
 * of checked and shows checked unchanged. When enabled is false, taps are ignored and the label is
 * shown in the disabled colour.
 */
package app.compose.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import theme.AppTheme
import theme.AppTypography
import theme.dividerHeight
import theme.horizontalPadding
import theme.settingsItemHeight
import theme.switchUncheckedThumb

/**
 * With [showSwitch] the item keeps its own checked state and reports the new value to [onClick];
 * otherwise [onClick] receives the inverse of [checked].
 */
@Composable
fun SettingsSwitchItem(
    name: String,
    checked: Boolean,
    onClick: (Boolean) -> Unit,
    enabled: Boolean = true,
    showDivider: Boolean = true,
    showSwitch: Boolean = true,
) {
    // remember keeps the checked value as local state; it starts again from checked whenever the
    // caller passes a different checked.
    val checkedState = if (showSwitch) {
        // The state is keyed on checked. For example, if checked is false and the user taps, the
        // local value becomes true and onClick(true) fires. If the caller then passes true, the
        // state is recreated at true. If the caller keeps passing false, the local value stays
        // true until checked actually changes.
        remember(checked) { mutableStateOf(checked) }
    } else null

    Row(
        modifier = Modifier
            .background(AppTheme.colors.background)
            .fillMaxWidth()
            .height(settingsItemHeight)
            .clickable(enabled = enabled) {
                // let returns the Unit from onClick, not null, so the elvis branch runs only when
                // checkedState is null, that is, when showSwitch is false.
                checkedState?.let {
                    it.value = !it.value
                    onClick(it.value)
                } ?: onClick(!checked)
            },
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {

        Text(
            text = name,
            modifier = Modifier.padding(
                start = horizontalPadding
            ),
            color = if (enabled) AppTheme.colors.textPrimary else AppTheme.colors.disabledContent,
            textAlign = TextAlign.Start,
            style = AppTypography.body
        )

        // The local value is shown when there is one, otherwise the caller's checked. A null
        // onCheckedChange makes the Switch non-interactive, so it never takes the tap away from
        // the row.
        Switch(
            checked = checkedState?.value ?: checked,
            onCheckedChange = null,
            modifier = Modifier.padding(
                end = horizontalPadding
            ),
            enabled = enabled,
            colors = SwitchDefaults.colors(
                checkedThumbColor = AppTheme.colors.primary,
                checkedTrackColor = AppTheme.colors.primary,
                uncheckedThumbColor = switchUncheckedThumb,
                uncheckedTrackColor = AppTheme.colors.textPrimary
            ),
        )
    }
    // The divider is emitted after the Row, not inside it, so its placement depends on the parent
    // layout that calls this composable.
    if (showDivider) {
        Spacer(
            Modifier
                .fillMaxWidth()
                .height(dividerHeight)
                .background(AppTheme.colors.divider)
        )
    }
}
