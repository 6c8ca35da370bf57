/*
 * Draws a two-unit scale bar along the right edge of a view: a round imperial length with its
 * label and an upward tick above the centre line, and a round metric length with its label and a
 * downward tick below it. On each draw, once a map is set, two screen points near the side edges
 * are turned into coordinates by the map. Their ground distance gives pixels per meter and per
 * foot, and a ladder of round values picks each bar length, which is then widened until its label
 * fits. Every label and rectangle is painted twice, first with a white stroke and then with a
 * black fill over it, which leaves a white outline around black marks.
 */
package com.jalberix.wialon.presentation.map.base

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.location.Location
import android.util.AttributeSet
import android.view.View
import com.jalberix.wialon_local_1504.R
import app.map.MapListener
import app.list.dpToPx

class ScaleLine(context: Context, attrs: AttributeSet) : View(context, attrs) {

    /**
     * These are pixel sizes that initPaints fills in from the display density; they hold 0 only
     * until the init block runs.
     */
    private var strokeWidth: Float = 0.toFloat()
    private var textSize: Float = 0.toFloat()
    private var hairlineWidth: Float = 0.toFloat()
    private var margin: Float = 0.toFloat()
    private var verticalOffset: Float = 0.toFloat()

    private var blackPaint: Paint? = null
    private var whitePaint: Paint? = null
    private var blackTextPaint: Paint? = null
    private var whiteTextPaint: Paint? = null

    private var kmLabel: String? = null
    private var meterLabel: String? = null
    private var milesLabel: String? = null
    private var feetLabel: String? = null

    /**
     * Converts screen points to coordinates; drawing is skipped while it is null.
     */
    private var map: MapListener? = null

    /**
     * Keep this after the property declarations: Kotlin runs initializers in order, so an init
     * placed earlier would have its values reset to 0 and null by the initializers that follow.
     */
    init {
        initPaints()
    }

    private fun drawScale(canvas: Canvas) {
        // Both probe points sit on the middle row, margin pixels in from each side, so the
        // measured span is the full inner width.
        val pos1 = Point(margin.toInt(), height / 2)
        val pos2 = Point((width - margin).toInt(), height / 2)

        val coord1 = map?.fromScreenPoint(pos1.x.toFloat(), pos1.y.toFloat())
        val coord2 = map?.fromScreenPoint(pos2.x.toFloat(), pos2.y.toFloat())

        if (coord1 != null && coord2 != null) {
            val loc1 = Location("")
            loc1.latitude = coord1.latitude
            loc1.longitude = coord1.longitude

            val loc2 = Location("")
            loc2.latitude = coord2.latitude
            loc2.longitude = coord2.longitude

            // Both y values are equal, so this is the width minus twice the margin; for example, a
            // 300 px view with a 4 px margin gives 292.
            val widthInPix = Math.sqrt(Math.pow((pos1.x - pos2.x).toDouble(), 2.0) + Math.pow((pos1.y - pos2.y).toDouble(), 2.0))
            // This is the ground distance in meters, rounded to a whole number. For example, 750 m
            // across 292 px gives about 0.389 px per meter, and 2460.6 ft gives about 0.119 px per
            // foot.
            val widthInMeters = Math.round(loc1.distanceTo(loc2)).toDouble()
            val widthInFeet = FEET_PER_METER * widthInMeters

            val ppM = widthInPix / widthInMeters
            val ppF = widthInPix / widthInFeet

            // In the example, 750 m gives a 500 m bar of about 195 px and 2460.6 ft gives a 2000
            // ft bar of about 237 px; widthMax, the longer of the two, sets the length of the
            // horizontal line.
            var widthMetric = niceStepMetric(widthInMeters)
            var widthImperial = niceStepImperial(widthInFeet)
            var widthMax = Math.max(ppM * widthMetric, ppF * widthImperial)
            var mImperial = ppF * widthImperial
            var mMetric = ppM * widthMetric
            var isNeedToIncrease = true

            var s = formatImperial(widthImperial.toFloat())
            var b = Rect()
            whiteTextPaint!!.getTextBounds(s, 0, s.length, b)
            // Doubles the imperial length until the bar is longer than its label plus 10%. Each
            // pass reformats the label, measures it again with the outline paint and updates
            // widthMax.
            while (isNeedToIncrease) {
                if (b.width() * 1.1 > mImperial) {
                    widthImperial *= 2
                    mImperial = ppF * widthImperial
                    widthMax = Math.max(ppM * widthMetric, ppF * widthImperial)
                    s = formatImperial(widthImperial.toFloat())
                    b = Rect()
                    whiteTextPaint!!.getTextBounds(s, 0, s.length, b)
                } else {
                    isNeedToIncrease = false
                }
            }
            // The label is right-aligned at the margin, one eighth of the height above the centre,
            // with the outline drawn first and the fill second.
            canvas.drawText(s, width - margin - b.width(), (height / 2 - height / 8).toFloat(), whiteTextPaint!!)
            canvas.drawText(s, width - margin - b.width(), (height / 2 - height / 8).toFloat(), blackTextPaint!!)


            // The metric bar is widened the same way, measured against its own label.
            isNeedToIncrease = true
            var s1 = formatMetric(widthMetric.toFloat())
            var b1 = Rect()
            whiteTextPaint!!.getTextBounds(s1, 0, s1.length, b1)
            while (isNeedToIncrease) {
                if (b1.width() * 1.1 > mMetric) {
                    widthMetric *= 2
                    mMetric = ppM * widthMetric
                    widthMax = Math.max(ppM * widthMetric, ppF * widthImperial)
                    s1 = formatMetric(widthMetric.toFloat())
                    b1 = Rect()
                    whiteTextPaint!!.getTextBounds(s1, 0, s1.length, b1)
                } else {
                    isNeedToIncrease = false
                }
            }
            // The metric label sits lower, one third of the height below the centre.
            canvas.drawText(s1, width - margin - b1.width(), (height / 2 + height / 3).toFloat(), whiteTextPaint!!)
            canvas.drawText(s1, width - margin - b1.width(), (height / 2 + height / 3).toFloat(), blackTextPaint!!)

            // white outline: main line, first peak, second peak
            canvas.drawRect((width - margin - widthMax).toInt().toFloat(), (height / 2).toFloat() - strokeWidth / 2,
                    (width - margin).toFloat(), (height / 2).toFloat() + strokeWidth / 2, whitePaint!!)

            // The imperial tick runs from verticalOffset down to the centre line at the imperial
            // bar's left end and is strokeWidth wide.
            canvas.drawRect((width - margin - mImperial).toInt().toFloat(), verticalOffset,
                    (width - margin - mImperial).toInt().toFloat() + strokeWidth,
                    (height / 2).toFloat(), whitePaint!!)

            // The metric tick runs from the centre line down to verticalOffset above the bottom,
            // at the metric bar's left end.
            canvas.drawRect((width - margin - mMetric).toInt().toFloat(), (height / 2).toFloat(),
                    (width - margin - mMetric).toInt().toFloat() + strokeWidth,
                    (height - verticalOffset).toFloat(), whitePaint!!)

            // black fill on top: main line, first peak, second peak
            canvas.drawRect((width - margin - widthMax).toInt().toFloat(), (height / 2).toFloat() - strokeWidth / 2,
                    (width - margin).toFloat(), (height / 2).toFloat() + strokeWidth / 2, blackPaint!!)

            // The white stroke reaches half its width past each rectangle edge, so it stays
            // visible around the black fill.
            canvas.drawRect((width - margin - mImperial).toInt().toFloat(), verticalOffset,
                    (width - margin - mImperial).toInt().toFloat() + strokeWidth,
                    (height / 2).toFloat(), blackPaint!!)

            canvas.drawRect((width - margin - mMetric).toInt().toFloat(), (height / 2).toFloat(),
                    (width - margin - mMetric).toInt().toFloat() + strokeWidth,
                    (height - verticalOffset).toFloat(), blackPaint!!)
        }
    }

    /**
     * Maps a span in feet to a round length that does not exceed it for spans from 2 ft up to the
     * top value. Steps are 2, 5, 10, 20 and so on up to 2000 ft, then 1, 2 and 5 miles and their
     * multiples up to 10000 miles. For example, 2460.6 ft gives 2000, and 12000 ft gives 10560,
     * which is 2 miles.
     */
    private fun niceStepImperial(v: Double): Int {
        if (v <= 5) {
            return 2
        } else if (v < 10) {
            return 5
        } else if (v < 20) {
            return 10
        } else if (v < 50) {
            return 20
        } else if (v < 100) {
            return 50
        } else if (v < 200) {
            return 100
        } else if (v < 500) {
            return 200
        } else if (v < 1000) {
            return 500
        } else if (v < 2000) {
            return 1000
        } else if (v < FEET_PER_MILE) {
            return 2000
        } else if (v < FEET_PER_MILE * 2) {
            return FEET_PER_MILE
        } else if (v < FEET_PER_MILE * 5) {
            return FEET_PER_MILE * 2
        } else if (v < FEET_PER_MILE * 10) {
            return FEET_PER_MILE * 5
        } else if (v < FEET_PER_MILE * 20) {
            return FEET_PER_MILE * 10
        } else if (v < FEET_PER_MILE * 50) {
            return FEET_PER_MILE * 20
        } else if (v < FEET_PER_MILE * 100) {
            return FEET_PER_MILE * 50
        } else if (v < FEET_PER_MILE * 200) {
            return FEET_PER_MILE * 100
        } else if (v < FEET_PER_MILE * 500) {
            return FEET_PER_MILE * 200
        } else if (v < FEET_PER_MILE * 1000) {
            return FEET_PER_MILE * 500
        } else if (v < FEET_PER_MILE * 2000) {
            return FEET_PER_MILE * 1000
        } else if (v < FEET_PER_MILE * 5000) {
            return FEET_PER_MILE * 2000
        } else if (v < FEET_PER_MILE * 10000) {
            return FEET_PER_MILE * 5000
        }
        return FEET_PER_MILE * 10000
    }

    /**
     * This is the metric ladder in meters: 2, 5, 10 and so on up to 500 m, then 1, 2, 5, 10, 20,
     * 50, 100, 500 and 1000 km. There is no 200 km step, so any span from 100 km up to 500 km
     * gives 100 km. For example, 750 m gives 500.
     */
    private fun niceStepMetric(v: Double): Int {
        if (v <= 5) {
            return 2
        } else if (v < 10) {
            return 5
        } else if (v < 20) {
            return 10
        } else if (v < 50) {
            return 20
        } else if (v < 100) {
            return 50
        } else if (v < 200) {
            return 100
        } else if (v < 500) {
            return 200
        } else if (v < METERS_PER_KM) {
            return 500
        } else if (v < METERS_PER_KM * 2) {
            return METERS_PER_KM
        } else if (v < METERS_PER_KM * 5) {
            return METERS_PER_KM * 2
        } else if (v < METERS_PER_KM * 10) {
            return METERS_PER_KM * 5
        } else if (v < METERS_PER_KM * 20) {
            return METERS_PER_KM * 10
        } else if (v < METERS_PER_KM * 50) {
            return METERS_PER_KM * 20
        } else if (v < METERS_PER_KM * 100) {
            return METERS_PER_KM * 50
        } else if (v < METERS_PER_KM * 500) {
            return METERS_PER_KM * 100
        } else if (v < METERS_PER_KM * 1000) {
            return METERS_PER_KM * 500
        }
        return METERS_PER_KM * 1000
    }

    /**
     * Converts sizes by the display density; for example, a density of 2 gives a 3.2 px stroke, 24
     * px text, a 4 px margin and a 16 px tick offset.
     */
    private fun initPaints() {
        val dm = resources.displayMetrics
        val density = dm.density
        strokeWidth = 1.6f * density
        textSize = (12 * density).toFloat()
        margin = (2 * density).toFloat()
        verticalOffset = (8 * density).toFloat()

        // The unit labels come from string resources, and the formatters append them after the
        // number.
        kmLabel = resources.getString(R.string.km)
        meterLabel = resources.getString(R.string.m)

        milesLabel = resources.getString(R.string.mi)
        feetLabel = resources.getString(R.string.ft)

        hairlineWidth = dpToPx(1f).toFloat()

        blackPaint = Paint()
        blackPaint!!.color = Color.parseColor("#FF000000")
        blackPaint!!.isAntiAlias = true
        blackPaint!!.strokeWidth = strokeWidth
        blackPaint!!.style = Paint.Style.FILL

        // The white paints use STROKE style, so they draw outlines around the black shapes painted
        // over them.
        whitePaint = Paint()
        whitePaint!!.color = Color.WHITE
        whitePaint!!.isAntiAlias = true
        whitePaint!!.strokeWidth = strokeWidth
        whitePaint!!.style = Paint.Style.STROKE
        whitePaint!!.strokeJoin = Paint.Join.MITER
        whitePaint!!.strokeMiter = 10f

        blackTextPaint = Paint()
        blackTextPaint!!.color = Color.parseColor("#FF000000")
        blackTextPaint!!.isAntiAlias = true
        blackTextPaint!!.textSize = textSize
        blackTextPaint!!.style = Paint.Style.FILL
        blackTextPaint!!.strokeWidth = hairlineWidth

        whiteTextPaint = Paint()
        whiteTextPaint!!.color = Color.WHITE
        whiteTextPaint!!.isAntiAlias = true
        whiteTextPaint!!.textSize = textSize
        whiteTextPaint!!.style = Paint.Style.STROKE
        whiteTextPaint!!.strokeJoin = Paint.Join.MITER
        whiteTextPaint!!.strokeMiter = 10f
        whiteTextPaint!!.strokeWidth = hairlineWidth
    }

    /**
     * Values of 1000 m or more are shown in whole kilometres, so 2000 becomes "2 " plus the km
     * label; smaller values stay in meters, so 500 becomes "500 " plus the meter label.
     */
    private fun formatMetric(v: Float): String {
        return if (v >= METERS_PER_KM) {
            String.format("%.0f ", v / METERS_PER_KM) + kmLabel!!
        } else {
            String.format("%.0f ", v) + meterLabel!!
        }
    }

    /**
     * The split is at 5280 ft: 10560 becomes "2 " plus the miles label, while 2000 stays "2000 "
     * plus the feet label.
     */
    private fun formatImperial(v: Float): String {
        if (v >= FEET_PER_MILE) {
            return String.format("%.0f ", v / FEET_PER_MILE) + milesLabel!!
        } else {
            return String.format("%.0f ", v) + feetLabel!!
        }
    }

    /**
     * Only stores the map; it requests no redraw, so the scale first appears on the view's next
     * draw.
     */
    fun setMap(map: MapListener) {
        this.map = map
    }

    override fun onDraw(canvas: Canvas) {
        if (map != null) drawScale(canvas)
    }

    companion object {
        private val FEET_PER_MILE = 5280
        private val METERS_PER_KM = 1000

        private val FEET_PER_METER = 3.28084
    }
}
