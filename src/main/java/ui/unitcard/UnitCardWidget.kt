/*
 * Draws a rounded chip filled with one color that holds an optional tinted icon, optional text and
 * an optional outline. When splitColor is given, a cap at the right end replaces the closing
 * spacer. The cap's lower-right triangle is painted in splitColor and its upper-left triangle in
 * the chip color, so the chip ends in a two-tone diagonal edge. The cap's right corners are
 * rounded with the chip radius, so it follows the chip's own outline.
 */
package ui.unitcard

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.unit.dp
import app.ui.unit.Dimens
import app.ui.spacer.AppSpacer
import theme.AppColors
import theme.AppTheme

@Composable
fun UnitCardWidget(
    icon: Painter?,
    text: AnnotatedString?,
    color: Color,
    modifier: Modifier = Modifier,
    iconColor: Color = AppTheme.colors.widgetContent,
    splitColor: Color? = null,
    borderStroke: Color? = null,
) {
    // With TopStart alignment the row sits at the chip's top-left, and the chip's content height
    // comes from the row's fixed height.
    Box(
        modifier = modifier.background(
            color = color,
            shape = RoundedCornerShape(Dimens.spacing),
        ).let { base ->
            // An outlined widget draws its border along the same rounded shape.
            borderStroke?.let { base.border(1.dp, it, RoundedCornerShape(Dimens.spacing)) } ?: base
        },
        contentAlignment = Alignment.TopStart,
    ) {
        // The row height Dimens.endPadding also sets the split cap's height, so the cap spans the
        // full content height.
        Row(
            modifier = Modifier.height(Dimens.endPadding),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The leading spacer is always drawn, so even a chip with no icon and no text keeps
            // its left padding.
            AppSpacer(size = AppColors.widgetSpacing)
            icon?.let {
                Image(
                    painter = icon,
                    contentDescription = "",
                    colorFilter = ColorFilter.tint(iconColor),
                )
            }
            // The gap appears only when both icon and text are present, so a lone icon or a lone
            // text is not pushed right.
            if (icon != null && text != null) {
                AppSpacer(size = AppColors.widgetSpacing)
            }
            text?.let {
                // A positive BaselineShift moves the text slightly up from its baseline.
                Text(
                    text = text,
                    style = TextStyle(baselineShift = BaselineShift(0.1f)),
                )
            }
            // The cap has square left corners and rounded right corners, so it joins flush with
            // the chip body.
            if (splitColor != null) {
                Box(
                    modifier = Modifier.width(Dimens.endPadding / 2)
                        .height(Dimens.endPadding)
                        .clip(
                            RoundedCornerShape(
                                0.dp,
                                Dimens.spacing,
                                Dimens.spacing,
                                0.dp
                            )
                        ),
                ) {
                    // The Canvas fills the clipped cap, so the diagonal runs corner to corner
                    // across an area Dimens.endPadding / 2 wide and Dimens.endPadding tall.
                    Canvas(
                        modifier = Modifier.matchParentSize(),
                        onDraw = {
                            drawSplitBackground(
                                splitColor,
                                color,
                            )
                        },
                    )
                }
            } else {
                AppSpacer(size = AppColors.widgetSpacing)
            }
        }
    }
}

// Splits the area along its diagonal: [color] above it, [splitColor] below it.
private fun DrawScope.drawSplitBackground(
    splitColor: Color,
    color: Color,
) {
    val width = size.width
    val height = size.height
    // In a 10 by 20 area the first triangle is (0,20), (10,0), (10,20), painted in splitColor. The
    // second triangle is (0,0), (0,20), (10,0), painted in color. Together they cover the whole
    // area.
    var path = Path()
    path.moveTo(0f, height)
    path.lineTo(width, 0f)
    path.lineTo(width, height)
    path.close()
    drawPath(path, color = splitColor)
    // A new Path is built here because the old one still holds the closed lower triangle.
    path = Path()
    path.moveTo(0f, 0f)
    path.lineTo(0f, height)
    path.lineTo(width, 0f)
    path.close()
    drawPath(path, color = color)
}
