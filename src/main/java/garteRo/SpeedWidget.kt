package garteRo

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import app.ui.unit.UnitCardIcons
import app.ui.unit.formatTwoFonts
import theme.AppColorDefaults
import theme.AppTheme
import ui.unitcard.UnitCardWidget

@Composable
fun SpeedWidget(
    speedWithMeasure: String,
    modifier: Modifier = Modifier,
) {
    // Outlined like ParkingWidget, with an unspecified container and widgetBorder. primaryColor and
    // secondaryColor are both Color.Unspecified, while other widgets keep the formatTwoFonts defaults.
    UnitCardWidget(
        icon = painterResource(UnitCardIcons.moving),
        text = speedWithMeasure.formatTwoFonts(
            primaryColor = Color.Unspecified,
            secondaryColor = Color.Unspecified,
        ),
        iconColor = AppTheme.colors.movingContent,
        modifier = modifier,
        color = Color.Unspecified,
        borderStroke = AppColorDefaults.widgetBorder
    )
}
