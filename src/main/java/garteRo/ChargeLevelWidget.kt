/*
 * Shows the charge level as a card: the caller's string goes through formatTwoFonts and is drawn
 * beside the chargeLevel icon, on theme container colors.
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
fun ChargeLevelWidget(
    chargeLevel: String,
    modifier: Modifier = Modifier,
) {
    // Both colors are read from AppTheme.colors, so the card follows the active theme.
    UnitCardWidget(
        icon = painterResource(UnitCardIcons.chargeLevel),
        text = chargeLevel.formatTwoFonts(),
        iconColor = AppTheme.colors.widgetContent,
        color = AppTheme.colors.widgetContainer,
        modifier = modifier
    )
}
