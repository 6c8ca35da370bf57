/*
 * Shows when the current motion or parking began, as a card: the caller's string goes through
 * formatTwoFonts beside the start icon.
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
fun MotionAndParkingStartTimeWidget(
    motionAndParkingStartTime: String,
    modifier: Modifier = Modifier,
) {
    // No time formatting happens here. The caller passes ready text, and only formatTwoFonts is
    // applied.
    UnitCardWidget(
        icon = painterResource(UnitCardIcons.start),
        text = motionAndParkingStartTime.formatTwoFonts(),
        iconColor = AppTheme.colors.widgetContent,
        color = AppTheme.colors.widgetContainer,
        modifier = modifier
    )
}
