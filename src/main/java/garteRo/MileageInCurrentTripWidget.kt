/*
 * Shows the mileage of the current trip as a card: the caller's string goes through formatTwoFonts
 * beside the distance icon.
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
fun MileageInCurrentTripWidget(
    mileageInCurrentTripWithMeasure: String,
    modifier: Modifier = Modifier,
) {
    // The distance icon and theme colors match the other filled text cards.
    UnitCardWidget(
        icon = painterResource(UnitCardIcons.distance),
        text = mileageInCurrentTripWithMeasure.formatTwoFonts(),
        iconColor = AppTheme.colors.widgetContent,
        color = AppTheme.colors.widgetContainer,
        modifier = modifier
    )
}
