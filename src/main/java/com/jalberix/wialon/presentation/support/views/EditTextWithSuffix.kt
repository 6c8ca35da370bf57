/*
 * An edit text that paints a suffix string just after the typed text. The paint copies the view's
 * text colour and size in onFinishInflate, so until then the suffix uses default paint settings.
 */
package com.jalberix.wialon.presentation.support.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import android.util.AttributeSet
import kotlin.math.max

class EditTextWithSuffix @JvmOverloads
constructor(
        context: Context,
        attrs: AttributeSet
) : android.widget.EditText(context, attrs) {

    private var suffixMinX = 0f
    var suffix = ""

    private val textPaint = TextPaint()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The suffix x is the measured text width plus left padding, never less than suffixMinX;
        // for example 120 px of text and 16 px of padding puts it at 136.
        val textLength = textPaint.measureText(text.toString()).toInt() + paddingLeft
        canvas.drawText(suffix, max(textLength.toFloat(), suffixMinX), baseline.toFloat(), textPaint)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        with(textPaint) {
            color = currentTextColor
            textSize = this@EditTextWithSuffix.textSize
            textAlign = Paint.Align.LEFT
        }
    }
}
