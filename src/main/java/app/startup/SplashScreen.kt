/*
 * Shows a full-screen splash: the logo centred on the theme background, with a translucent white
 * band sweeping across it. The logo's measured height is fed back through state so the overlay
 * Box, drawn over the logo, matches it; shimmerEffect measures that overlay and uses its width as
 * the range of an endless gradient animation.
 */
package app.startup

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import theme.AppTheme
import com.jalberix.wialon.R

@Composable
fun SplashScreen() {
    val density = LocalDensity.current
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(AppTheme.colors.background),
        contentAlignment = Alignment.Center
    ) {
        // Starts at 0.dp, so the overlay has no height until the logo's first measurement lands
        // here and recomposes.
        var imageHeight by remember { mutableStateOf(0.dp) }
        Image(
            painter = painterResource(id = R.drawable.wialon_logo_new),
            contentDescription = "",
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(start = 48.dp, end = 48.dp)
                .onSizeChanged {
                    // onSizeChanged reports pixels while height() takes Dp, hence the density
                    // conversion.
                    imageHeight = with(density) { it.height.toDp() }
                }
        )
        // Shimmer overlay with the same height as the logo
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(imageHeight)
                .shimmerEffect()
        )
    }
}

private fun Modifier.shimmerEffect(): Modifier = composed {
    var size by remember {
        mutableStateOf(IntSize.Zero)
    }
    val transition = rememberInfiniteTransition(label = "")
    // Runs from twice the width left to twice the width right: for a 300 px box, -600 to 600 over
    // 2000 ms, then restarts. While size is still zero, both ends are 0.
    val startOffsetX by transition.animateFloat(
        initialValue = -2 * size.width.toFloat(),
        targetValue = 2 * size.width.toFloat(),
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 2000)
        ), label = ""
    )

    // The gradient runs from startOffsetX at the top to one width further right at the bottom, so
    // the white band is diagonal.
    background(
        brush = Brush.linearGradient(
            colors = listOf(
                Color.Transparent,
                Color.White.copy(alpha = 0.3f),
                Color.Transparent,
            ),
            start = Offset(startOffsetX, 0f),
            end = Offset(startOffsetX + size.width, size.height.toFloat())
        )
    ).onSizeChanged {
        // Storing the size recomposes the modifier, which rebuilds the animation range and
        // gradient from it.
        size = it
    }
}
