/*
 * Builds styled text from color labels: each label's text gets a small filled circle before it,
 * and entries are separated by commas. The ColorSpans object only forwards to the top-level
 * function.
 */
package app.mapping

import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import app.model.ColorLabel

/**
 * Helper method to prepare [Spanned] from the list of colors
 */
fun toColoredSpannable(colorLabels: List<ColorLabel>?): Spanned {
    return if (colorLabels.isNullOrEmpty()) {
        SpannableStringBuilder("")
    } else colorLabels.run {
        val builder = SpannableStringBuilder()
        if (!this.isEmpty()) {
            for ((index, item) in this.withIndex()) {
                if (index != 0) {
                    builder.append(", ")
                }
                val drawable = ShapeDrawable(OvalShape())
                // A label with a null color gets its text only, with no circle.
                item.color?.let {
                    // ORing with Color.BLACK forces the alpha byte to 0xFF while keeping RGB, so
                    // the circle is always opaque; for example, 0x00FF0000 becomes 0xFFFF0000.
                    drawable.paint.color = it or Color.BLACK
                    val sizeDp = 10f
                    val density: Float = Resources.getSystem().displayMetrics.density
                    // Uses system density, so at 2.0 the 10dp circle is 20px; toInt truncates.
                    val sizePx = (density * sizeDp).toInt()
                    drawable.setBounds(0, 0, sizePx, sizePx)
                    val span = ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE)
                    builder.append(" ")
                    // The span covers only the space just appended, so the image replaces that one
                    // character; the next space separates the circle from the text.
                    builder.setSpan(span, builder.length - 1, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    builder.append(" ")
                }
                builder.append(item.text)
            }
        }
        builder
    }
}

object ColorSpans {
    fun toColoredSpannable(colorLabels: List<ColorLabel>?) = app.mapping.toColoredSpannable(colorLabels)
}
