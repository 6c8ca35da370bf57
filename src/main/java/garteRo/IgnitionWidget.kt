/*
 * Shows ignition state as an icon-only card: the one Boolean picks the icon, the icon tint and the
 * container color together.
 */
package garteRo

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import app.ui.unit.UnitCardIcons
import theme.AppColorDefaults
import theme.AppTheme
import ui.unitcard.UnitCardWidget

@Composable
fun IgnitionWidget(
    isIgnitionOn: Boolean,
    modifier: Modifier = Modifier,
) {
    // Text is null, so the icon alone carries the state.
    UnitCardWidget(
        icon = painterResource(
            id = if (isIgnitionOn) {
                UnitCardIcons.ignitionOn
            } else {
                UnitCardIcons.ignitionOff
            }
        ),
        text = null,
        iconColor = if (isIgnitionOn) AppTheme.colors.ignitionOnContent else AppTheme.colors.widgetContent,
        color = if (isIgnitionOn) AppColorDefaults.ignitionOnContainer else AppColorDefaults.ignitionOffContainer,
        modifier = modifier
    )
}
