/*
 * Extension functions that switch an ImageView's enabled flag and tint its current drawable to
 * match.
 */
package app.viewext

import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.jalberix.wialon_local_1504.R

fun ImageView.disableIcon() {
    isEnabled = false
    tintIcon(R.color.icon_disabled)
}

fun ImageView.enableIcon() {
    isEnabled = true
    tintIcon(R.color.icon_on_primary)
}

/**
 * color is a color resource id, resolved through the view's context before tinting.
 */
fun ImageView.tintIcon(color: Int) {
    val stateListColor = ContextCompat.getColor(context, color)
    DrawableCompat.setTint(drawable, stateListColor)
}
