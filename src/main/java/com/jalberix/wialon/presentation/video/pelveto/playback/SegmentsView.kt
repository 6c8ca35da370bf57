package com.jalberix.wialon.presentation.video.pelveto.playback

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.jalberix.wialon_local_1504.R

/**
 * Draws the recorded segments of a timeline as plain rectangles across the view's width.
 * Segments are pairs of (start, end) epoch seconds within startTime..endTime.
 */
class SegmentsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = ContextCompat.getColor(context, R.color.timeline_segment)
    }

    private var segments: List<Pair<Long, Long>> = emptyList()
    private var startTime: Long = 0L
    private var endTime: Long = 0L

    fun setSegments(segments: List<Pair<Long, Long>>, startTime: Long, endTime: Long) {
        this.segments = segments.toList()
        this.startTime = startTime
        this.endTime = endTime
        invalidate()
    }

    /**
     * The translationX that puts time under the middle of a container of containerWidth px.
     */
    fun timeToPosition(time: Long, containerWidth: Int): Float {
        val duration = endTime - startTime
        if (duration <= 0L) return containerWidth / 2f
        return -(width.toFloat() / duration) * (time - startTime) + containerWidth / 2f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val duration = endTime - startTime
        if (duration <= 0L) return
        val pxPerSec = width.toFloat() / duration
        for ((segmentStart, segmentEnd) in segments) {
            val left = ((segmentStart.coerceIn(startTime, endTime) - startTime) * pxPerSec)
            val right = ((segmentEnd.coerceIn(startTime, endTime) - startTime) * pxPerSec)
            if (right > left) {
                canvas.drawRect(left, 0f, right, height.toFloat(), paint)
            }
        }
    }
}
