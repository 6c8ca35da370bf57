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
    // Icon, value color and container color all follow isIgnitionOn. Value is null, so only the
    // icon and colors are supplied.
    UnitCardWidget(
        icon = painterResource(
            id = if (isIgnitionOn) {
                UnitCardIcons.instance.ignitionOn
            } else {
                UnitCardIcons.instance.ignitionOff
            }
        ),
        value = null,
        valueColor = if (isIgnitionOn) AppTheme.colors.ignitionOnContent else AppTheme.colors.widgetContent,
        containerColor = if (isIgnitionOn) AppColorDefaults.ignitionOnContainer else AppColorDefaults.ignitionOffContainer,
        modifier = modifier
    )
}
