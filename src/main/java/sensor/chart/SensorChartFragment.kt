/*
 * Shows one day of a sensor's readings as a line chart, with a horizontally snapping calendar for
 * picking the day. The presenter feeds it through showCalendar and showSensorChart.
 * showSensorChart either shows a message or calls showChart, which turns the points into entries
 * measured in seconds from the day start, records how many distinct values there are in
 * chartDifferentValuesCountState, and then configures the axes, the fill and a new ChartRenderer.
 * On each frame the renderer draws tick marks, and it draws a time badge for whichever entry
 * drawHighlighted last recorded. Picking a date hides the chart and asks the presenter both to
 * load that day and to refill the calendar.
 */
package sensor.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.doOnPreDraw
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import app.list.DateFormatter
import app.list.dpToPxFloat
import app.list.hide
import app.list.show
import app.list.spToPx
import app.navigation.BaseMvpFragment
import app.navigation.dispatchEvent
import app.ui.binding.SensorChartBinding
import app.unit.history.CalendarAdapter
import app.unit.history.CalendarDate
import app.unit.history.OnDateClickListener
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.renderer.LineChartRenderer
import com.github.mikephil.charting.utils.ViewPortHandler
import com.jalberix.wialon.domain.entities.SensorChart
import com.jalberix.wialon.domain.entities.SensorChartPoint
import com.jalberix.wialon.domain.entities.TimeSeconds
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.support.views.ItemLayoutManager
import com.jalberix.wialon.presentation.support.views.SlidingUpLayout
import com.jalberix.wialon_local_1504.R
import java.util.ArrayList
import java.util.Calendar
import java.util.TimeZone
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import monitoring.MonitoringController

internal class SensorChartFragment :
    BaseMvpFragment<SensorChartView, SensorChartPresenterContract>, SensorChartView {

    /**
     * Holds the offsetFromNow of the chosen calendar date, starting at 0. The same value is passed
     * to presenter.loadSensorChart on a date click, on try-again and in showCalendar, and to
     * selectAndCenter.
     */
    private var selectedDayIndex: Int = 0
    /**
     * Wall-clock time of the last back press that was accepted. handleBackPress compares new
     * presses against it using backDebounceMillis.
     */
    private var lastBackPressMillis = 0L
    private var unitId: Long = 0
    private var sensorId: Long = 0

    private lateinit var binding: SensorChartBinding
    private var calendarAdapter: CalendarAdapter? = null
    private var chartDataSet: LineDataSet? = null
    private var chartRenderer: ChartRenderer? = null
    /**
     * Only buildChartEntries assigns this. createDataSet, the axis setup in showChart and the
     * left-axis label formatter all read it, so they must run after the first buildChartEntries.
     * Reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var chartDifferentValuesCountState: DayRange
    private var sensorName: String = ""

    private val backDebounceMillis = 1000L
    private var calendarDates: List<CalendarDate> = emptyList()

    /**
     * Start of the shown day in epoch seconds, taken from the first point. showChart sets it.
     */
    private var selectedDayStart: TimeSeconds = TimeSeconds(0L)
    /**
     * Starts true. Only buildChartEntries writes it, and only ever to false. The left-axis
     * formatter reads it to choose between integer labels and two-decimal labels.
     */
    var hasIntegerValues = true
        private set

    /**
     * Needs a non-empty list of points and returns quietly otherwise; showSensorChart only calls
     * it when points exist. The x range runs from midnight of the first point's day to 23:59:59 of
     * the last point's day. For a single day that is 0..86399 seconds.
     */
    private fun showChart(chart: SensorChart) {
        val firstPoint = chart.points.firstOrNull() ?: return
        val lastPoint = chart.points.lastOrNull() ?: return
        val dayStart = startOfDayMillis(chart.serverTime.timeZone, firstPoint)
        val dayEnd = endOfDayMillis(chart.serverTime.timeZone, lastPoint)

        // Stored before the entries are built, because every entry x is measured from this value.
        selectedDayStart = dayStart
        // The library looks up entries by x, so they must be in ascending x order; x is the x
        // value, the offset in seconds from the day start.
        val entries = buildChartEntries(chart.points, selectedDayStart)
            .sortedWith { first, second -> compareValues(first.x, second.x) }

        // createDataSet reads chartDifferentValuesCountState, so it has to follow
        // buildChartEntries in the statement above.
        binding.milaRia.apply {
            val dataSet = createDataSet(entries)
            chartDataSet = dataSet
            data = LineData(dataSet)
            setupXAxis(this, dayStart, dayEnd, chart.serverTime.timeZone)
            xAxis.removeAllLimitLines()
            // Each load installs a fresh renderer bound to the new day start, so any badge state
            // from the previous day is dropped.
            setupRenderer(this, dayStart, chart.measure, chart.serverTime.timeZone)
            // Passing true calls the selection listener. With a null highlight this reaches
            // onNothingSelected, which removes the limit lines and clears the renderer's
            // selection.
            highlightValue(null, true)
            axisLeft.apply {
                removeAllLimitLines()
                // With force set to true, exactly this many labels are spread evenly between the
                // axis minimum and maximum set below.
                setLabelCount(
                    chartDifferentValuesCountState.dayCount(),
                    true
                )
                setAxisMaximum(chartDifferentValuesCountState.upperBound())
                setAxisMinimum(chartDifferentValuesCountState.lowerBound())
                setXOffset(12f)
            }
            // Installs the label formatter, which consults chartDifferentValuesCountState and
            // hasIntegerValues when the labels are drawn.
            setupLeftAxis(this)
            // Tells the chart its data changed. fitScreen then drops any zoom left over from the
            // previous day, and invalidate redraws.
            notifyDataSetChanged()
            fitScreen()
            invalidate()
        }
    }

    /**
     * Builds the single styled data set. The dashed highlight lines drawn here are what
     * ChartRenderer's drawHighlighted adds its marker circle to.
     */
    private fun createDataSet(entries: List<Entry>): LineDataSet {
        return LineDataSet(entries, "").apply {
            setLineWidth(3f)
            setDrawValues(false)
            setDrawCircles(false)
            setColor(ContextCompat.getColor(mainActivity, R.color.border_chart))
            setHighlightEnabled(true)
            setHighLightColor(ContextCompat.getColor(mainActivity, R.color.background_neutral))
            setHighlightLineWidth(0.5f)
            enableDashedHighlightLine(10f, 10f, 0f)
            setDrawVerticalHighlightIndicator(true)
            setDrawHorizontalHighlightIndicator(true)

            // A lone entry has no neighbour to join a line segment to. Drawing circles keeps that
            // one reading visible.
            if (entries.size == 1) {
                setDrawCircles(true)
                setCircleRadius(3f)
                setCircleHoleRadius(2.5f)
                setCircleColor(ContextCompat.getColor(mainActivity, R.color.border_on_primary))
                setCircleHoleColor(ContextCompat.getColor(mainActivity, R.color.background_primary))
            }

            // When the state reports a range, the area under the line gets the gradient. The fill
            // formatter returns the y level the fill reaches down to, which is the same lower
            // bound used as the left-axis minimum.
            if (chartDifferentValuesCountState.isRange()) {
                setDrawFilled(true)
                setFillDrawable(
                    createGradientDrawable()
                )
                setFillFormatter { _, _ ->
                    chartDifferentValuesCountState.lowerBound()
                }
            } else {
                setDrawFilled(false)
            }
        }
    }

    /**
     * Runs once from onCreateView. These settings stay in force through every later data load.
     */
    private fun setupChartStyle() {
        binding.milaRia.apply {
            setDragEnabled(true)
            legend.setEnabled(false)
            axisRight.setEnabled(false)
            description.setEnabled(false)
            setTouchEnabled(true)
            // Zoom works only along the time axis. The y range stays fixed to the bounds set in
            // showChart.
            setScaleYEnabled(false)
            setScaleXEnabled(true)
            // These offsets are in dp. The 50 at the top leaves room for the badge that drawExtras
            // draws 42dp above the content area (8dp margin minus the 50dp target height).
            setExtraOffsets(
                0f,
                50f,
                0f,
                16f
            )
            setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
                // Nothing to do here: the marker and badge come from ChartRenderer.drawHighlighted
                // as the chart redraws.
                override fun onValueSelected(entry: Entry?, highlight: Highlight?) {
                }

                // Fires when a tap selects nothing, or when highlightValue(null, true) runs.
                // Clearing the renderer's fields makes the badge disappear on the invalidate that
                // follows.
                override fun onNothingSelected() {
                    binding.milaRia.axisLeft.removeAllLimitLines()
                    binding.milaRia.xAxis.removeAllLimitLines()
                    chartRenderer?.clearSelection()
                    binding.milaRia.invalidate()
                }
            })
            // A touch highlights the nearest value however far away it is
            setMaxHighlightDistance(Float.MAX_VALUE)
        }
    }

    /**
     * Entry x values are seconds from dayStartMillis. Each label rounds the x up to a whole second
     * and converts the result to milliseconds. For example, value 3600.4 becomes ceil 3601, so the
     * label is formatted from (start + 3601) * 1000.
     */
    private fun setupXAxis(
        chart: LineChart,
        dayStartMillis: TimeSeconds,
        dayEndMillis: TimeSeconds,
        timeZone: TimeZone
    ) {
        chart.xAxis.apply {
            setPosition(XAxis.XAxisPosition.BOTTOM)
            setValueFormatter(object : ValueFormatter() {
                override fun getAxisLabel(value: Float, axis: AxisBase?): String =
                    DateFormatter.formatTime(
                        chart.context,
                        (dayStartMillis.value + ceil(value).toInt()) * 1000,
                        timeZone
                    )
            })
            setGranularityEnabled(true)
            // 3600 is one hour in seconds, the unit the x values use.
            setGranularity(3600f)
            setAxisMinimum(0f)
            // The axis maximum is the day's length in seconds. For example, 00:00:00 to 23:59:59
            // gives 86399.
            setAxisMaximum((dayEndMillis.value - dayStartMillis.value).toFloat())
            // Four forced labels over 0..86399 fall at 0, 28799.67, 57599.33 and 86399. After ceil
            // these are 00:00, 08:00, 16:00 and 23:59:59 of the day.
            setLabelCount(
                4,
                true
            )
            setDrawGridLines(false)
            setAvoidFirstLastClipping(true)
            setTextSize(14f)
            setTextColor(
                ContextCompat.getColor(
                    chart.context,
                    R.color.text_secondary
                )
            )
        }
    }

    /**
     * Must follow the axis setup in showChart, because the formatter reads the state built there.
     */
    private fun setupLeftAxis(chart: LineChart) {
        chart.axisLeft.apply {
            setDrawGridLines(false)
            setDrawAxisLine(true)
            setGranularityEnabled(true)
            setTextSize(13f)
            setTextColor(
                ContextCompat.getColor(
                    chart.context,
                    R.color.text_secondary
                )
            )
            setValueFormatter(object : ValueFormatter() {
                override fun getAxisLabel(value: Float, axis: AxisBase?): String {
                    if (axis == null) {
                        return ""
                    }
                    val labels = axis.mEntries ?: return ""
                    // Finds this label's position in the axis's computed label values by exact
                    // float equality. An unmatched value gives -1, which is still passed to
                    // isDaySelected.
                    val index = labels.indexOfFirst { it == value }
                    return if (!chartDifferentValuesCountState.isDaySelected(
                            index
                        )
                    ) {
                        ""
                    } else {
                        // toInt truncates toward zero, so 2.7 would print as 2. String.format uses
                        // the default locale, so the decimal separator can be a comma.
                        if (hasIntegerValues) {
                            value.toInt().toString()
                        } else {
                            String.format("%.2f", value.toDouble())
                        }
                    }
                }
            })
        }
    }

    /**
     * Besides returning the entries, this sets hasIntegerValues and chartDifferentValuesCountState
     * as side effects. Each entry carries the point's formatedValue as its data, and the renderer
     * shows that as the badge title.
     */
    private fun buildChartEntries(
        points: List<SensorChartPoint>,
        dayStartMillis: TimeSeconds
    ): MutableList<Entry> {
        // Distinct values are counted by Number equality. This means an Int 5 and a Long 5, or 5
        // and 5.0, count as two different values.
        val uniqueValues = linkedSetOf<Number>()
        val entries = ArrayList<Entry>(points.size)
        // The extreme starting values make the first point replace both. With no points they would
        // stay as they are, but showChart never calls this with an empty list.
        var minValue = Float.MAX_VALUE
        var maxValue = -Float.MAX_VALUE
        points.forEach { point ->
            val value = point.value
            val number = value
            if (number !is Int && number !is Long) {
                hasIntegerValues = false
            }
            uniqueValues.add(number)
            val floatValue = number.toFloat()
            entries.add(
                Entry(
                    (point.time.value - dayStartMillis.value).toFloat(),
                    floatValue,
                    point.formatedValue
                )
            )
            minValue = min(minValue, floatValue)
            maxValue = max(maxValue, floatValue)
        }
        // For example, values 3, 5, 3 give Two(3, 5); values 4, 4 give One(4); values 1, 2, 3 give
        // MoreThanTwo(1, 3).
        chartDifferentValuesCountState = when {
            uniqueValues.size > 2
            -> {
                DayRange.MoreThanTwo(minValue, maxValue)
            }

            uniqueValues.size == 2
             -> {
                 DayRange.Two(minValue, maxValue)
            }

            else -> {
                DayRange.One(maxValue)
            }
        }
        return entries
    }

    /**
     * Truncates the point's time to 00:00:00.000 of its date in the given zone. The result is in
     * whole epoch seconds. For example, 14:25:10 becomes 00:00:00 of that date.
     */
    private fun startOfDayMillis(
        timeZone: TimeZone,
        point: SensorChartPoint
    ): TimeSeconds {
        val calendar = Calendar.getInstance(timeZone).apply {
            timeInMillis = point.time.toMillis()
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        return TimeSeconds(calendar.timeInMillis / 1000L)
    }

    /**
     * Moves the point's time to 23:59:59 of its date in the given zone. On a daylight-saving
     * change day, the distance from the start of day is therefore not 86399.
     */
    private fun endOfDayMillis(
        timeZone: TimeZone,
        point: SensorChartPoint
    ): TimeSeconds {
        val calendar = Calendar.getInstance(timeZone).apply {
            timeInMillis = point.time.toMillis()
            set(Calendar.HOUR_OF_DAY, 23)
            set(Calendar.MINUTE, 59)
            set(Calendar.SECOND, 59)
            set(Calendar.MILLISECOND, 0)
        }
        return TimeSeconds(calendar.timeInMillis / 1000L)
    }

    /**
     * Keeps a reference to the renderer so onNothingSelected can clear its selection. setRenderer
     * replaces the chart's previous data renderer.
     */
    private fun setupRenderer(
        chart: LineChart,
        dayStartMillis: TimeSeconds,
        measure: String,
        timeZone: TimeZone
    ) {
        chartRenderer = ChartRenderer(
            context = chart.context,
            startMillis = dayStartMillis,
            timeZone = timeZone,
            measure = measure,
            chart = chart,
            animator = chart.animator,
            viewPortHandler = chart.viewPortHandler
        ).also { renderer ->
            chart.setRenderer(renderer)
        }
    }
    
    /**
     * Clearing the highlight with true runs onNothingSelected too. Setting data to null leaves an
     * empty chart until the next showChart.
     */
    private fun clearChart() {
        binding.milaRia.apply {
            highlightValue(null, true)
            axisLeft.removeAllLimitLines()
            xAxis.removeAllLimitLines()
            data?.clearValues()
            data = null
            invalidate()
        }
    }
    
    /**
     * Throws while the fragment is detached. Because the mainActivity getter calls this on every
     * access, colour lookups in createDataSet fail in that state.
     */
    private fun requireMainActivity(): MainActivity {
        (activity as? MainActivity)?.let { return it }
        throw IllegalStateException("Controller is not attached to activity")
    }

    /**
     * Extends the library's line renderer. It keeps the last highlighted entry between
     * drawHighlighted and drawExtras, and draws tick marks plus a floating time badge above the
     * plot.
     */
    private class ChartRenderer(
        private val context: Context,
        private val startMillis: TimeSeconds,
        private val timeZone: TimeZone,
        private val measure: String,
        private val chart: LineChart,
        animator: ChartAnimator,
        viewPortHandler: ViewPortHandler
    ) : LineChartRenderer(chart, animator, viewPortHandler) {
        /**
         * These three are always set together and cleared together. drawExtras draws the badge
         * only when all three are non-null.
         */
        private var highlightedEntry: Entry? = null
        private var highlightedX: Float? = null
        private var highlightedLabel: String? = null
        /**
         * All paints are built once per renderer and reused on every frame.
         */
        private val markerFillPaint = Paint().apply {
            style = Paint.Style.FILL
            color = ContextCompat.getColor(context, R.color.background_primary)
            isAntiAlias = true
        }
        private val markerStrokePaint = Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = dpToPxFloat(1f)
            color = Color.WHITE
            isAntiAlias = true
        }
        private val titlePaint = Paint().apply {
            color = ContextCompat.getColor(context, R.color.text_default)
            textSize = spToPx(14f)
            isAntiAlias = true
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            textAlign = Paint.Align.LEFT
        }
        /**
         * Copies titlePaint first, then overrides the alignment, colour, weight and size for the
         * smaller time line.
         */
        private val subtitlePaint = Paint(titlePaint).apply {
            textAlign = Paint.Align.CENTER
            color = ContextCompat.getColor(context, R.color.text_secondary)
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
            textSize = spToPx(12f)
        }
        private val labelBackgroundPaint = Paint().apply {
            color = ContextCompat.getColor(context, R.color.surface_neutral_badge)
            style = Paint.Style.FILL
            isAntiAlias = true
        }
        private val labelBorderPaint = Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = dpToPxFloat(1f)
            color = ContextCompat.getColor(context, R.color.border_divider)
            isAntiAlias = true
        }
        private val gridPaint = Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = dpToPxFloat(1f)
            color = ContextCompat.getColor(context, R.color.border_divider)
            isAntiAlias = true
        }

        // Tick marks along the bottom edge, with minor ticks when labels are far enough apart
        private fun drawXAxisGrid(canvas: Canvas) {
            // Works from the currently visible x range rather than the whole day, so the ticks
            // move with scrolling and zooming.
            val xAxis = chart.xAxis
            val transformer = chart.getTransformer(YAxis.AxisDependency.LEFT)
            val contentLeft = mViewPortHandler.contentLeft()
            val contentRight = mViewPortHandler.contentRight()
            val contentBottom = mViewPortHandler.contentBottom()
            val labelCount = xAxis.labelCount
            // With fewer than two labels there is no step to divide. labelStep below therefore
            // always divides by at least 1.
            if (labelCount < 2) return
            val visibleMin = chart.lowestVisibleX
            val visibleMax = chart.highestVisibleX
            val visibleRange = visibleMax - visibleMin
            // For example, four labels over a fully zoomed-out day give 86399 / 3 = 28799.67
            // seconds per step.
            val labelStep = visibleRange / (labelCount - 1).coerceAtLeast(1)

            val majorLength = dpToPxFloat(8f)
            val minorLength = dpToPxFloat(8f)
            val sampleStartX = visibleMin
            val sampleEndX = visibleMin + labelStep
            // Converts one step to screen pixels. The measured width decides how many minor ticks
            // fit.
            val startPx = transformer.getPixelForValues(sampleStartX, 0f).x
            val endPx = transformer.getPixelForValues(sampleEndX, 0f).x
            val pixelsPerStep = abs(endPx - startPx)
            // A step of 160dp or more gets ticks at the quarters. From 100dp up to 160dp it gets
            // one tick at the half. Anything narrower gets none.
            val minorFractions = when {
                pixelsPerStep >= dpToPxFloat(160f) -> floatArrayOf(0.25f, 0.5f, 0.75f)
                pixelsPerStep >= dpToPxFloat(100f) -> floatArrayOf(0.5f)
                else -> FloatArray(0)
            }

            for (index in 0 until labelCount) {
                val x = visibleMin + index * labelStep
                val pixelX = transformer.getPixelForValues(x, 0f).x
                // Values that map outside the content area horizontally are skipped, so no tick is
                // drawn in the offset margins.
                val insideContent = contentLeft <= pixelX && pixelX <= contentRight
                if (!insideContent) continue
                val alignedX = pixelX.toFloat()
                canvas.drawLine(alignedX, contentBottom, alignedX, contentBottom - majorLength, gridPaint)
            }

            // Minor ticks sit inside each of the labelCount - 1 gaps between adjacent major
            // positions.
            for (index in 0 until labelCount - 1) {
                val baseX = visibleMin + index * labelStep
                minorFractions.forEach { fraction ->
                    val minorX = baseX + fraction * labelStep
                    val pixelX = transformer.getPixelForValues(minorX, 0f).x
                    val insideContent = contentLeft <= pixelX && pixelX <= contentRight
                    if (!insideContent) return@forEach
                    val alignedX = pixelX.toFloat()
                    canvas.drawLine(
                        alignedX,
                        contentBottom,
                        alignedX,
                        contentBottom - minorLength,
                        gridPaint
                    )
                }
            }

        }

        // The label positions of the axis are only reachable through reflection
        private fun readAxisGridLines(axis: AxisBase): FloatArray {
            // Any failure, or a field that is not a FloatArray, gives an empty array.
            // drawYAxisGrid then draws nothing.
            return try {
                val field = AxisBase::class.java.getDeclaredField("mEntries")
                field.isAccessible = true
                (field.get(axis) as? FloatArray) ?: floatArrayOf()
            } catch (e: Exception) {
                floatArrayOf()
            }
        }

        // Tick marks along the left edge, with minor ticks when labels are far enough apart
        private fun drawYAxisGrid(canvas: Canvas) {
            val yAxis = chart.axisLeft
            val labelPositions = readAxisGridLines(
                yAxis
            )
            // Fewer than two label positions leave no gaps to subdivide, so nothing is drawn.
            if (labelPositions.size < 2) {
                return
            }

            val transformer = chart.getTransformer(YAxis.AxisDependency.LEFT)
            val contentLeft = mViewPortHandler.contentLeft()
            val contentTop = mViewPortHandler.contentTop()
            val contentBottom = mViewPortHandler.contentBottom()
            val majorLength = dpToPxFloat(8f)
            val minorLength = dpToPxFloat(8f)

            // Puts a major tick at each label value, but only if it falls between the content top
            // and bottom.
            labelPositions.forEach { value ->
                val pixelY = transformer.getPixelForValues(0f, value).y.toFloat()
                if (pixelY in contentTop..contentBottom) {
                    canvas.drawLine(contentLeft, pixelY, contentLeft + majorLength, pixelY, gridPaint)
                }
            }

            val lastIndex = labelPositions.size - 1
            for (index in 0 until lastIndex) {
                val startValue = labelPositions[index]
                val endValue = labelPositions[index + 1]
                val startPixel = transformer.getPixelForValues(0f, startValue).y.toFloat()
                val endPixel = transformer.getPixelForValues(0f, endValue).y.toFloat()
                // Pixel y grows downward while values grow upward, so delta can be negative. The
                // spacing check uses abs, while the quarter positions use the signed delta.
                val delta = endPixel - startPixel
                val spacing = abs(delta)
                // A gap of 60dp or more gets a midpoint tick. At 120dp or more it also gets ticks
                // at the quarters, making three minor ticks. For example, 100dp gets one and 130dp
                // gets three.
                if (spacing >= dpToPxFloat(60f)) {
                    val midPixel = (endPixel + startPixel) / 2f
                    if (midPixel in contentTop..contentBottom) {
                        canvas.drawLine(contentLeft, midPixel, contentLeft + minorLength, midPixel, gridPaint)
                    }
                }
                if (spacing >= dpToPxFloat(120f)) {
                    val quarterPixel = startPixel + 0.25f * delta
                    val threeQuarterPixel = startPixel + delta * 0.75f
                    if (quarterPixel in contentTop..contentBottom) {
                        canvas.drawLine(contentLeft, quarterPixel, contentLeft + minorLength, quarterPixel, gridPaint)
                    }
                    if (threeQuarterPixel in contentTop..contentBottom) {
                        canvas.drawLine(contentLeft, threeQuarterPixel, contentLeft + minorLength, threeQuarterPixel, gridPaint)
                    }
                }
            }

        }

        /**
         * Called on each frame after drawHighlighted, so the fields read below reflect the current
         * highlight.
         */
        override fun drawExtras(canvas: Canvas) {
            super.drawExtras(canvas)
            drawXAxisGrid(canvas)
            drawYAxisGrid(canvas)
            // Without a highlight set by drawHighlighted() in this pass, only the grid is drawn.
            val x = highlightedX ?: return
            val label = highlightedLabel ?: return
            val entry = highlightedEntry ?: return

            // The title is the formatted value stored as entry data in buildChartEntries. The
            // subtitle is the time that drawHighlighted formatted.
            val titleText = entry.data.toString()
            val subtitleText = label

            // Centred copies let the text be placed at centerX. The shared paints themselves stay
            // unchanged.
            val centeredTitlePaint = Paint(titlePaint).apply {
                textAlign = Paint.Align.CENTER
            }
            val centeredSubtitlePaint = Paint(subtitlePaint).apply {
                textAlign = Paint.Align.CENTER
            }

            val titleMetrics = centeredTitlePaint.fontMetrics
            val subtitleMetrics = centeredSubtitlePaint.fontMetrics
            // The badge is as wide as the wider of its two lines plus paddingX. That is 6dp on
            // each side.
            val textWidth = max(
                centeredTitlePaint.measureText(titleText),
                centeredSubtitlePaint.measureText(subtitleText)
            )
            val paddingX = dpToPxFloat(12f)
            val verticalPadding = dpToPxFloat(6f)
            val verticalSpacing = dpToPxFloat(0f)
            val radius = dpToPxFloat(8f)
            val sideMargin = dpToPxFloat(8f)

            val halfWidth = (textWidth + paddingX) / 2f
            // Keeps the badge at least sideMargin inside both content edges. If the badge plus the
            // margins is wider than the content, the lower bound exceeds the upper, and coerceIn
            // throws IllegalArgumentException.
            val centerX = x.coerceIn(
                mViewPortHandler.contentLeft() + halfWidth + sideMargin,
                mViewPortHandler.contentRight() - halfWidth - sideMargin
            )
            val targetHeight = dpToPxFloat(50f)
            // Places the badge top 42dp above contentTop, inside the 50dp extra top offset set in
            // setupChartStyle.
            val topY = mViewPortHandler.contentTop() + sideMargin - targetHeight
            // Ascent is negative, so subtracting it moves the baseline down by the title's height
            // above the baseline. Half of verticalPadding sits above the title.
            val textBaseline = topY + verticalPadding / 2 - titleMetrics.ascent
            // The subtitle starts right under the title's descent, since verticalSpacing is 0. The
            // remaining half of verticalPadding closes the rect below it.
            val subtitleBaseline = titleMetrics.descent + textBaseline + verticalSpacing - subtitleMetrics.ascent
            val bottomY = subtitleMetrics.descent + subtitleBaseline + verticalPadding / 2

            val rect = RectF(
                centerX - halfWidth,
                topY,
                halfWidth + centerX,
                bottomY
            )

            // Fill first, then the border on the same rounded rect, so the border stays visible.
            canvas.drawRoundRect(rect, radius, radius, labelBackgroundPaint)
            canvas.drawRoundRect(rect, radius, radius, labelBorderPaint)

            canvas.drawText(titleText, centerX, textBaseline, centeredTitlePaint)
            canvas.drawText(subtitleText, centerX, subtitleBaseline, centeredSubtitlePaint)
        }

        /**
         * Resets the badge fields, then records each highlight that passes the check. With several
         * highlights, only the last one is kept for drawExtras.
         */
        override fun drawHighlighted(canvas: Canvas, indices: Array<Highlight>) {
            super.drawHighlighted(canvas, indices)

            val dataSets = mChart.lineData
            highlightedEntry = null
            highlightedX = null
            highlightedLabel = null

            indices.forEach { highlight ->
                val dataSet = dataSets.getDataSetByIndex(highlight.dataSetIndex) as ILineDataSet
                // Data sets whose highlight is off get no marker and no badge.
                if (!dataSet.isHighlightEnabled) {
                    return@forEach
                }
                // Finds the entry nearest the highlight position. The marker goes on that entry
                // rather than at the raw touch point.
                val entry = dataSet.getEntryForXValue(highlight.x, highlight.y)
                val point = mChart.getTransformer(dataSet.axisDependency).getPixelForValues(entry.x, entry.y)
                val x = point.x.toFloat()
                val y = point.y.toFloat()

                // Draw point marker
                val radius = dpToPxFloat(4f)
                canvas.drawCircle(x, y, radius, markerFillPaint)
                canvas.drawCircle(x, y, radius, markerStrokePaint)

                highlightedEntry = entry
                highlightedX = x
                // Entry x is seconds from the day start, truncated by toLong. For example, x =
                // 45296 becomes 12:34:56 after that midnight, converted to milliseconds for the
                // formatter.
                highlightedLabel = DateFormatter.formatTimeWithSeconds(
                    context,
                    (startMillis.value + entry.x.toLong()) * 1000,
                    timeZone,
                    true
                )
            }
        }

        /**
         * Called from onNothingSelected. The badge vanishes on the next invalidate unless a later
         * drawHighlighted sets the fields again.
         */
        fun clearSelection() {
            highlightedEntry = null
            highlightedX = null
            highlightedLabel = null
        }
    }
    private fun setupCalendar() {
        val recyclerView = binding.calendar

        calendarAdapter = CalendarAdapter(
            recyclerView,
            object : OnDateClickListener {
                override fun onDateSelected(date: CalendarDate) {
                    // Stored before loading, so try-again and showCalendar request this same day.
                    selectedDayIndex = date.offsetFromNow
                    binding.noDataMessage.hide()
                    binding.tryAgainMessage.hide()
                    // The chart stays hidden until showSensorChart decides to show it.
                    binding.milaRia.hide()
                    presenter.loadSensorChart(unitId, sensorId, date.offsetFromNow)
                    presenter.fillCalendar()
                }
            }
        )

        recyclerView.setLayoutManager(
            ItemLayoutManager(recyclerView.context)
        )
        recyclerView.setAdapter(calendarAdapter)

        val snapHelper: SnapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(recyclerView)

        recyclerView.setOnFlingListener(snapHelper)

        // Lets the first and the last day scroll to the middle of the list
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
            ) {
                // Only the first and last positions get extra space. Every other item keeps zero
                // offsets.
                val position = parent.getChildViewHolder(view).bindingAdapterPosition
                if (position != 0 && position != state.itemCount - 1) {
                    return
                }

                // resources is dereferenced with !!, so this throws if it returns null.
                val itemWidth =
                    resources!!.getDimension(R.dimen.calendar_element_width).toInt()
                val itemMargin =
                    resources!!.getDimension(R.dimen.calendar_element_margin).toInt()
                // For example, a 1080px list with 120px items and a 16px margin gives 540 - 60 - 8
                // = 472px. Position 0 gets it on its right side and the last item on its left.
                val horizontalMargin = recyclerView.width / 2 - itemWidth / 2 - itemMargin / 2

                if (position == 0) {
                    outRect.right = horizontalMargin
                } else {
                    outRect.left = horizontalMargin
                }
            }

        })
    }

    /**
     * Runs from the top in colorPrimary at alpha 64 of 255, down to fully transparent at the
     * bottom.
     */
    private fun createGradientDrawable(): Drawable {
        val primaryFillColor = ColorUtils.setAlphaComponent(ContextCompat.getColor(mainActivity, R.color.colorPrimary), 64)
        return GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(
                primaryFillColor, 0
            )
        )
    }

    /**
     * Evaluated on every access, so each use checks the attachment again.
     */
    private val mainActivity: MainActivity
        get() = requireMainActivity()

    /**
     * Accepts a press only when more than 1000ms have passed since the last accepted one. For
     * example, presses at 0, 600 and 1200ms pop at 0 and 1200. Ignored presses do not move
     * lastBackPressMillis.
     */
    private fun handleBackPress() {
        val now = System.currentTimeMillis()
        if (now - lastBackPressMillis > backDebounceMillis) {
            lastBackPressMillis = now
            if (router.backstack.isNotEmpty()) {
                router.popCurrentController()
            }
        }
    }

    /**
     * Always reports the back press as handled, even when the backstack is empty and nothing is
     * popped.
     */
    override fun handleBack(): Boolean {
        handleBackPress()
        return true
    }

    /**
     * Sets the adapter's locked flag in step with the progress bar, and clears it the same way
     * when loading ends.
     */
    override fun setLoading(loading: Boolean) {
        if (loading) {
            binding.progressBar.show()
            calendarAdapter?.locked = true
        } else {
            binding.progressBar.hide()
            calendarAdapter?.locked = false
        }

    }

    override fun onViewAttached(view: View) {
        mainActivity.dispatchEvent(
            MonitoringController.DisableSlidingUpPanelState(
                SlidingUpLayout.State.Closed
            )
        )
        // The panel-state event goes out before presenter.start.
        presenter.start()
    }

    override fun onViewCreated(view: View) {
        // This event is dispatched before super.onViewCreated runs.
        mainActivity.dispatchEvent(
            MonitoringController.DisableSlidingUpPanelState(
                null
            )
        )
        super.onViewCreated(view)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?
    ): View {
        // The binding must exist before setupCalendar and setupChartStyle, since both read it.
        binding = SensorChartBinding.inflate(inflater, container, false)

        setupCalendar()

        binding.sensorName.text = sensorName

        binding.navigateBack.setOnClickListener { handleBackPress() }

        // Reloads the last selected day with the same offset that the calendar click stored.
        binding.tryAgain.setOnClickListener {
            binding.tryAgainMessage.hide()
            presenter.loadSensorChart(unitId, sensorId, selectedDayIndex)

        }

        setupChartStyle()

        return binding.root
    }

    override fun showCalendar(dates: List<CalendarDate>?) {
        // A null list changes nothing and, unlike a real list, triggers no chart load.
        dates ?: return
        calendarDates = dates

        calendarAdapter?.updateDates(dates)

        // Waits until the list is laid out before centring, so its width is known when centring
        // the selected day.
        binding.calendar.doOnPreDraw {
            calendarAdapter?.selectAndCenter(selectedDayIndex)
        }

        binding.calendarContainer.show()

        // The day chosen last (today at first): a date's selection refills the calendar too
        presenter.loadSensorChart(unitId, sensorId, selectedDayIndex)
    }

    override fun createPresenter(): SensorChartPresenterContract {
        return mainActivityHolder.sensorChartPresenter()
    }

    /**
     * The checks run in order. No measures wins even when a chart is present. A null chart shows
     * try-again and an error. An empty chart shows no data. Every branch that does not show a
     * chart calls clearChart.
     */
    override fun showSensorChart(
        sensorChart: SensorChart?,
        hasMeasures: Boolean
    ) {
        if (!hasMeasures) {
            binding.tryAgainMessage.hide()
            binding.noDataMessage.text = getStringOrEmpty(R.string.no_numeric_values)
            binding.noDataMessage.show()
            binding.milaRia.hide()
            clearChart()
        } else if (sensorChart == null) {
            binding.tryAgainMessage.show()
            binding.noDataMessage.hide()
            binding.milaRia.hide()
            mainActivity.showError(getStringOrEmpty(R.string.an_error_has_occurred))
            clearChart()
        } else if (sensorChart.points.isEmpty()) {
            binding.tryAgainMessage.hide()
            binding.noDataMessage.text = getStringOrEmpty(R.string.no_data)
            binding.noDataMessage.show()
            binding.milaRia.hide()
            clearChart()
        } else {
            binding.tryAgainMessage.hide()
            binding.noDataMessage.hide()
            binding.milaRia.show()
            showChart(sensorChart)
        }
    }

    companion object {}

    /**
     * Reads the keys written by the other constructor. A missing id reads as 0 and a missing name
     * as an empty string.
     */
    constructor(args: Bundle) : super(args) {
        unitId = args.getLong("arg_unit_id")
        sensorId = args.getLong("sensor_id")
        sensorName = args.getString("sensor_name") ?: ""
    }

    constructor(
        unitId: Long,
        sensorId: Long,
        sensorName: String
    ) : super() {
        this.unitId = unitId
        this.sensorId = sensorId
        this.sensorName = sensorName
        // Stores the same values under the keys the Bundle constructor reads, so the fragment can
        // be rebuilt from its arguments.
        args.putLong("arg_unit_id", unitId)
        args.putLong("sensor_id", sensorId)
        args.putString("sensor_name", sensorName)
    }
}
