/*
 * Composable that loads a circle-cropped icon through Glide and draws it once the bitmap arrives,
 * optionally inside a bordered 36 dp circle. The URL is split at ?sid=, so the address and the
 * session id go separately into a SessionCacheKey together with the screen density; Glide receives
 * that key as its model. The loaded bitmap is written to remembered state, and that change
 * recomposes the function to show the image. Until then nothing is drawn.
 */
package app.image

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.jalberix.wialon_local_1504.R
import app.list.SessionCacheKey
import app.list.dpToPx
import theme.AppTheme

@Composable
fun GlideImageView(
    iconUrl: String,
    iconSize: Int = 30,
    isEnabled: Boolean = true,
    modifier: Modifier = Modifier,
    hasBorder: Boolean = false
) {
    val context = LocalContext.current

    // Remembered across recompositions; while it is null the function emits no UI at all.
    val bitmap = remember { mutableStateOf<Bitmap?>(null) }

    // The session id is passed to the cache key apart from the icon address
    val split = iconUrl.split("?sid=")
    val url = split[0]
    val sid = if (split.size == 2) split.getOrElse(1) { "" } else ""
    val cacheKey = SessionCacheKey(
        url = url,
        sessionId = sid,
        qualityFactor = context.resources.displayMetrics.density
    )

    // The Glide request is issued on every composition of this function. The placeholder is never
    // displayed, because this target handles only onResourceReady.
    Glide.with(context)
        .asBitmap()
        .placeholder(R.drawable.ic_car_default)
        .load(cacheKey)
        .override(dpToPx(iconSize.toFloat()))
        .circleCrop()
        .into(object : CustomTarget<Bitmap>() {
            // Nothing is released here, so the bitmap already in state stays on screen after Glide
            // clears the target.
            override fun onLoadCleared(placeholder: Drawable?) {}

            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                bitmap.value = resource
            }
        })

    bitmap.value?.let { btmp ->
        Box(
            modifier = if (hasBorder) {
                Modifier
                    .border(0.5.dp, color = AppTheme.colors.border, shape = CircleShape)
                    .size(36.dp)
                    .background(color = AppTheme.colors.background, shape = RoundedCornerShape(50.dp))
            } else {
                Modifier
            },
            contentAlignment = Alignment.Center
        ) {
            // The caller's modifier is applied to the image, not to the outer Box.
            val sizedModifier = modifier.size(iconSize.dp)
            Image(
                bitmap = btmp.asImageBitmap(),
                contentDescription = "",
                contentScale = ContentScale.FillHeight,
                alpha = if (isEnabled) 1.0f else 0.5f,
                modifier = sizedModifier
            )
        }
    }
}
