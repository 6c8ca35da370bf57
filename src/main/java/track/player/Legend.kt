/*
 * Draws a speed-colour legend panel in Compose. The panel has a title row with a close icon, a
 * hint line, and a scrolling list of colour swatches with speed thresholds. LegendContent gets its
 * fixed height from the number of mappings, capped by the screen height, and shows the mappings in
 * reverse list order. SpeedBox draws each swatch. The private speedUnitLabelRes picks the unit
 * label from an integer code, and pxToDp converts pixels to dp with the current density.
 */
package track.player

import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.list.getScreenHeight
import app.track2.TrackSpeedColorMapping
import com.jalberix.wialon_local_1504.R
import theme.AppColorDefaults
import theme.AppColors
import theme.AppTheme

/**
 * Uses a computed fixed height rather than wrapping, so the weighted LazyColumn inside has a
 * bounded space to fill. Closing is only reported to the caller through onClose.
 */
@Composable
fun LegendContent(
    trackSpeedColorMappings: List<TrackSpeedColorMapping>,
    speedUnit: Int,
    modifier: Modifier = Modifier,
    onClose: () -> Unit
) {
    val headerHeight = 80.dp
    val itemRowHeight = 48.dp
    val bottomPadding = 20.dp
    // For example, 5 mappings give 80 + 48 * 5 = 320 dp.
    val desiredHeight = headerHeight + (itemRowHeight * trackSpeedColorMappings.size)
    // Converts the screen height from pixels and keeps 150 dp free above and below. For example, a
    // 2000 px screen at density 2.5 is 800 dp, so the cap is 500 dp.
    val maxHeight = getScreenHeight().pxToDp() - (150.dp * 2)
    // A short list keeps its natural height; a long one is cut to the cap, and its rows then
    // scroll.
    val legendHeight = desiredHeight.coerceAtMost(maxHeight)
    Column(
        modifier = modifier
            .padding(top = 20.dp, bottom = 8.dp)
            .height(legendHeight)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.padding(horizontal = AppColors.horizontalPadding),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = stringResource(R.string.legend),
                modifier = Modifier.weight(1f),
                color = AppTheme.colors.titleColor,
                fontSize = AppColors.titleFontSize,
                fontWeight = FontWeight.Medium
            )
            // The close icon has no content description, and tapping it only calls onClose.
            Image(
                painter = painterResource(id = R.drawable.ic_close),
                contentDescription = null,
                modifier = Modifier.clickable { onClose() },
                colorFilter = ColorFilter.tint(AppTheme.colors.iconColor)
            )
        }
        Text(
            text = stringResource(R.string.legend_hint),
            modifier = Modifier.padding(
                start = AppColors.horizontalPadding,
                top = 4.dp,
                end = AppColors.horizontalPadding
            ),
            color = AppTheme.colors.hintColor,
            fontSize = AppColors.hintFontSize,
            fontWeight = FontWeight.Normal
        )
        // weight(1f) gives the list whatever height is left under the title and hint, so extra
        // rows scroll instead of overflowing the fixed column height.
        LazyColumn(modifier = Modifier.weight(1f)) {
            // The list is reversed, so the last mapping appears at the top. An empty list shows
            // just the header and hint.
            items(trackSpeedColorMappings.reversed()) { legendMapping ->
                Row(
                    modifier = Modifier.padding(
                        start = AppColors.horizontalPadding,
                        top = bottomPadding,
                        end = AppColors.horizontalPadding
                    ),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The swatch colour comes from the mapping's colorInLong value.
                    SpeedBox(legendMapping.colorInLong)
                    // Each row reads as the ≥ sign, the speed, then the unit label. For example,
                    // speed 60 with speedUnit 0 gives ≥ 60 followed by the km_h string.
                    Text(
                        text = "${'≥'} ${legendMapping.speed} ${stringResource(speedUnit.speedUnitLabelRes)}",
                        modifier = Modifier
                            .weight(1f)
                            .align(Alignment.CenterVertically)
                            .padding(horizontal = AppColors.horizontalPadding),
                        color = AppTheme.colors.titleColor,
                        fontSize = AppColors.hintFontSize,
                        fontWeight = FontWeight.Normal
                    )
                }
            }
        }
    }
}
/**
 * Draws a 24 dp rounded square filled with the given colour. Color(Long) reads the value as a
 * 32-bit ARGB colour.
 */
@Composable
fun SpeedBox(colorInLong: Long) {
    val smallShape = RoundedCornerShape(4.dp)
    Box(
        modifier = Modifier
            .size(24.dp)
            .border(1.dp, AppColorDefaults.borderColor, smallShape)
            .clip(smallShape)
            .background(Color(colorInLong))
    )
}
/**
 * Maps the speed unit code to a label: 0 and 3 give km_h, and every other value, including unknown
 * codes, falls back to mph.
 */
private val Int.speedUnitLabelRes: Int
    @StringRes get() = when (this) {
        0, 3 -> R.string.km_h
        else -> R.string.mph
    }
/**
 * Must run inside composition because it reads LocalDensity. For example, 300 px at density 2.0
 * gives 150 dp.
 */
@Composable
fun Int.pxToDp() = with(LocalDensity.current) { this@pxToDp.toDp() }
