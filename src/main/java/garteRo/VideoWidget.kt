/*
 * Shows a fixed video card with the video icon, no text and theme colors.
 */
package garteRo

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import app.ui.unit.UnitCardIcons
import theme.AppTheme
import ui.unitcard.UnitCardWidget

@Composable
fun VideoWidget(modifier: Modifier = Modifier) {
    // It takes no state, so only the caller decides whether it appears.
    UnitCardWidget(
        icon = painterResource(UnitCardIcons.video),
        text = null,
        iconColor = AppTheme.colors.widgetContent,
        color = AppTheme.colors.widgetContainer,
        modifier = modifier
    )
}
