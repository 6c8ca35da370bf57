/*
 * Draws a circular geofence preview centred in the area above the bottom padding: a translucent
 * disc with an opaque outline and a small white centre dot ringed by the outline colour. The color
 * property derives both fill and stroke from one colour and redraws. centerPoint, circlePoint and
 * minPadding use the same centre and circleRadius that onDraw uses, so callers can line map
 * geometry up with what is drawn.
 */
package com.jalberix.wialon.presentation.geofences.geofencedetails

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import app.list.dpToPx

class CircleGeoFence @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    var circleRadius = dpToPx(180f) / 2f
    private var fillColor = 0x80A1C4FD.toInt()
    private var strokeColor = 0xFFA1C4FD.toInt()
    private val strokeWidth = dpToPx(2f)
    private val innerRadius = dpToPx(2f)
    private val clipPath = Path()
    /**
     * A new Paint is built on every access, so a colour change takes effect on the next draw with
     * no cached paint to update.
     */
    private val stroke
        get() = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            strokeWidth = this@CircleGeoFence.strokeWidth.toFloat()
            color = strokeColor
            style = Paint.Style.STROKE
        }
    private val fill
        get() = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = fillColor
            style = Paint.Style.FILL
        }
    private val whiteFill
        get() = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.FILL
        }
    var color: Int
        get() = fillColor
        set(color) {
            // The mask caps fill alpha at 0x80 and keeps RGB, and the OR forces the stroke fully
            // opaque; for example 0xFF3366CC gives fill 0x803366CC and stroke 0xFF3366CC.
            fillColor = 0x80FFFFFF.toInt() and color
            strokeColor = 0xFF000000.toInt() or color
            invalidate()
        }
    val centerPoint: PointF
        get() = PointF(
                width / 2f,
                (height - paddingBottom) / 2f)

    val circlePoint: PointF
        get() = PointF(
                width / 2f + circleRadius,
                (height - paddingBottom) / 2f)

    /**
     * Gap between circle and view edge along the tighter axis; for example 400 px wide, 500 px
     * tall above padding and radius 150 gives (400 - 300) / 2 = 50, and it goes negative when the
     * circle is larger.
     */
    val minPadding: Int
        get() {
            return ((Math.min(
                height - paddingBottom, width) - circleRadius * 2)
                    / 2F).toInt()
        }

    override fun onDraw(canvas: Canvas) {
        val x = width / 2f
        val y = (height - paddingBottom) / 2f
        clipPath.rewind()
        clipPath.addCircle(x, y, innerRadius.toFloat() - strokeWidth / 2, Path.Direction.CCW)
        // Clipping out the centre disc keeps the translucent fill and outer stroke from showing
        // through the white dot drawn last.
        canvas.clipOutPath(clipPath)
        // Insetting by half the stroke width puts the outline's outer edge exactly on
        // circleRadius.
        canvas.drawCircle(x, y, circleRadius - strokeWidth / 2, stroke)
        canvas.drawCircle(x, y, circleRadius, fill)
        canvas.drawCircle(x, y, innerRadius.toFloat(), stroke)
        canvas.drawCircle(x, y, innerRadius.toFloat() - strokeWidth / 2, whiteFill)
    }
}
