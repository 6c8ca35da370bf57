package app.ui.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp
import app.image.GlideImageView
import theme.AppTheme
import theme.CircleBackground

@Composable
fun AppImageWithCircleBackground(
    painter: Painter? = null,
    contentDescription: String? = null,
    modifier: Modifier = Modifier) {

    // The corner radius of 50dp is at least half the 36dp size, so the rounded background is drawn
    // as a full circle under the circular border.
    Box(
        modifier = modifier
            .border(0.5.dp, AppTheme.colors.outline, CircleShape)
            .size(36.dp)
            .background(CircleBackground, RoundedCornerShape(50.dp)),
        contentAlignment = Alignment.Center
    ) {
        // An empty description marks the painter image as decorative.
        painter?.run {
            Image(painter, "")
        }
        // contentDescription is passed to GlideImageView as the image address rather than used as accessibility text. Box
        // stacks its children, so when both are set, both images are drawn centred on top of each
        // other.
        contentDescription?.let {
            GlideImageView(it, 22)
        }
    }
}
