/*
 * Shows a motion or parking duration as a card: a Long is turned into text by formatDuration,
 * which needs an Android Context.
 */
package garteRo

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import app.ui.unit.UnitCardIcons
import app.ui.unit.formatDuration
import theme.AppTheme
import ui.unitcard.UnitCardWidget

@Composable
fun MotionAndParkingDurationWidget(
    duration: Long,
    modifier: Modifier = Modifier,
) {
    // The Context is read here from LocalContext during composition because formatDuration takes
    // it as an argument.
    val context = LocalContext.current
    // The text is rebuilt from duration at each recomposition.
    UnitCardWidget(
        icon = painterResource(UnitCardIcons.time),
        text = duration.formatDuration(context),
        iconColor = AppTheme.colors.widgetContent,
        color = AppTheme.colors.widgetContainer,
        modifier = modifier
    )
}
