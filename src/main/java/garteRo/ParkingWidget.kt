/*
 * Shows a fixed parking card that takes no data: an icon tinted with parkingContent, with no text.
 */
package garteRo

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import app.ui.unit.UnitCardIcons
import theme.AppColorDefaults
import theme.AppTheme
import ui.unitcard.UnitCardWidget

@Composable
fun ParkingWidget(modifier: Modifier = Modifier) {
    // Container is Color.Unspecified with the AppColorDefaults.widgetBorder stroke, where the
    // filled cards pass widgetContainer and no border.
    UnitCardWidget(
        icon = painterResource(UnitCardIcons.parking),
        text = null,
        iconColor = AppTheme.colors.parkingContent,
        color = Color.Unspecified,
        modifier = modifier,
        borderStroke = AppColorDefaults.widgetBorder
    )
}
