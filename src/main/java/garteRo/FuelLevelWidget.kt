/*
 * Shows a fuel-level reading as a card: the caller's string goes through formatTwoFonts and sits
 * beside the level icon.
 */
package garteRo

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import app.ui.unit.UnitCardIcons
import app.ui.unit.formatTwoFonts
import theme.AppTheme
import ui.unitcard.UnitCardWidget

@Composable
fun FuelLevelWidget(
    fuelLevelWithMeasure: String,
    modifier: Modifier = Modifier,
) {
    // Content and container colors are read from AppTheme.colors, which gives the same look as the
    // other filled cards.
    UnitCardWidget(
        icon = painterResource(UnitCardIcons.level),
        text = fuelLevelWithMeasure.formatTwoFonts(),
        iconColor = AppTheme.colors.widgetContent,
        color = AppTheme.colors.widgetContainer,
        modifier = modifier
    )
}
