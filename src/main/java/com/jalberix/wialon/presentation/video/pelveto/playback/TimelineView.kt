/*
 * A compound view that draws a video timeline: a seek bar over a strip of recorded segments, with
 * labels for the current, start and end times. setData loads the timeline, and seek bar progress
 * on a 0..100000 scale is converted to epoch seconds between the timeline start and end, so that
 * every position change reaches onPlaybackStepListener through the currentTimeSec setter.
 * startMoving runs a main-thread loop that advances playback every 42 ms and skips the gaps
 * between segments; reaching the end of the scale calls resetTimeline. enterCutMode switches to a
 * 60-second window centred on the current time, where the user drags the segment strip and picks a
 * sub-range with the sliding window; reset returns to normal mode. onSaveInstanceState and
 * onRestoreInstanceState carry the playback and cut state through a Bundle.
 */
package com.jalberix.wialon.presentation.video.pelveto.playback

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.AttributeSet
import android.view.AbsSavedState
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.doOnPreDraw
import com.jalberix.wialon.domain.entities.TimelineSegmentDomain
import com.jalberix.wialon.domain.entities.VideoTimelineDomain
import com.jalberix.wialon_local_1504.R
import app.ui.binding.TimelineBinding
import app.list.dpToPx
import app.list.getScreenX
import app.list.hide
import app.list.setInvisible
import app.list.show
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimerTask
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class TimelineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding: TimelineBinding = TimelineBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Delay in milliseconds between the user releasing the seek bar and onStopDragListener firing;
     * init sets it to 1500.
     */
    var debounceFactor: Long

    private var timelineData: VideoTimelineDomain? = null

    private var timelineStartSec: Long = 0L
    private var timelineEndSec: Long = 0L

    /**
     * Equals timelineEndSec - timelineStartSec, the divisor for every progress-to-time conversion.
     */
    private var fullDurationSec: Long = 0L
    /**
     * Fractional progress on the 0..100000 scale, kept as a float so per-tick increments below 1
     * still add up. With a 3600 s timeline, each tick adds about 1.17.
     */
    private var floatProgress = 0F
    var currentTimeSec :Long = 0
    set(value) {
        // The listener is called before the field is stored, so it receives the new value while
        // the property still holds the old one. Every assignment notifies, including those made
        // while restoring state and resetting.
        onPlaybackStepListener?.invoke(value)
        field = value
    }
    private var cutMode: Boolean = false
    /**
     * Fractions 0..1 of the cut window chosen by the sliding view's right and left handles. The
     * defaults of 1 and 0 cover the whole window.
     */
    private var rightBarValue = 1F
    private var leftBarValue = 0F
    /**
     * The cut window bounds in seconds, always set as centre - 30 and centre + 30.
     */
    private var cutStartTime = 0L
    private var cutEndTime = 0L
    /**
     * Seconds added to currentTimeSec while in cut mode, by dragging the strip and by ticking. The
     * shown time is currentTimeSec plus the rounded delta.
     */
    private var timeDelta = 0f
    /**
     * Posts the delayed StopDragTask; cancelMoving removes its callbacks and clears it.
     */
    private var handler: Handler? = null
    /**
     * Offset between the strip's x and the finger's rawX, recorded on ACTION_DOWN so the strip
     * moves with the finger without jumping.
     */
    private var dX = 0F
    private var movingJob: Job? = null
    private var selectedStartTime: Long? = null
    private var selectedDuration: Long? = null
    private var landscape = false
    /**
     * The last translationX given to the segment strip by moveSegments or by the jump to a
     * segment.
     */
    private var translation = 0f
    var onStartDragListener: (() -> Unit)? = null
    var onPlaybackStepListener: ((Long) -> Unit)? = null
    var onStopDragListener: ((Long) -> Unit)? = null
    var onTimelineFinishListener: (() -> Unit)? = null

    private val seekBarListener = object : SeekBar.OnSeekBarChangeListener {
        // Runs for every progress change, programmatic ones included. It copies progress to the
        // background bar and converts it to a time, which moves the marker and notifies
        // onPlaybackStepListener.
        override fun onProgressChanged(
            seekBar: SeekBar?,
            progress: Int,
            fromUser: Boolean,
        ) {
            binding.seekBarBack.setProgress(progress, false)
            currentTimeSec = progressToTime(progress)
        }

        // Dragging stops the playback loop and any pending stop-drag callback.
        override fun onStartTrackingTouch(seekBar: SeekBar?) {
            onStartDragListener?.invoke()
            cancelMoving()
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            // Truncates with toLong, while progressToTime rounds. For progress 50000 and a 3601 s
            // timeline, this gives start + 1800 and not start + 1801.
            val seconds =
                timelineStartSec + ((seekBar!!.progress.toFloat() / 100000) * fullDurationSec).toLong()
            floatProgress = seekBar.progress.toFloat()
            handler = Handler(Looper.getMainLooper())
            // StopDragTask is a TimerTask, which is a Runnable, so the Handler can post it
            // directly.
            handler?.postDelayed(StopDragTask(this@TimelineView, seconds), debounceFactor)
        }
    }

    init {
        debounceFactor = 1500
        // Consumes every touch so that only the front seek bar can be dragged; the background bar
        // follows through onProgressChanged.
        binding.seekBarBack.setOnTouchListener { _, _ -> true }
        binding.seekBar.setOnSeekBarChangeListener(seekBarListener)
        // Runs on the first pre-draw, once the views have widths for positionMarker. If cutMode
        // was restored before then, cut mode is entered again. The return value of progressToTime
        // is not used; it is called only for the marker and the label.
        binding.root.doOnPreDraw {
            setProgressToSeekbarsQuietly(floatProgress.roundToInt())
            progressToTime(floatProgress.roundToInt())
            if (cutMode) {
                this.enterCutMode()
            }
        }
        setupSlidingWindow()
    }

    /**
     * Orders segments by startTime; compareValues places a null before any value.
     */
    internal class SegmentStartComparator : Comparator<TimelineSegmentDomain> {
        override fun compare(o1: TimelineSegmentDomain?, o2: TimelineSegmentDomain?): Int {
            return compareValues(o1?.startTime, o2?.startTime)
        }
    }

    /**
     * Detaches the listener while setting progress, so neither currentTimeSec nor
     * onPlaybackStepListener changes.
     */
    private fun setProgressToSeekbarsQuietly(progress: Int) {

        binding.seekBarBack.progress = progress
        with(binding.seekBar) {
            setOnSeekBarChangeListener(null)
            this.progress = progress
            setOnSeekBarChangeListener(seekBarListener)
        }
    }

    internal class StopDragTask(private val timelineView: TimelineView, private val time: Long) : TimerTask() {
        override fun run() {
            timelineView.onStopDragListener?.invoke(time)
        }
    }

    /**
     * Centres the current-time label over the thumb. If the label's right edge would pass the end
     * of the bar plus twice the frame padding, the label is pinned to that edge. If its left edge
     * would fall before paddingStart, it stays at paddingStart. For example, with a bar 1000 px
     * wide at screen x 48, progress 50000 and a 100 px label, x is 548 and the label starts at
     * 498.
     */
    private fun positionMarker(progress: Int) {
        val width = binding.seekBarBack.width
        var startX = paddingStart.toFloat()
        val x = binding.seekBarBack.getScreenX() + binding.seekBarBack.width * progress / 100000
        val lead = binding.currentTimeView.width.toFloat()
        val half = lead / 2
        var targetX = x - half
        with(binding.currentTimeView) {
            if (!(targetX < startX ||
                        x + half > this@TimelineView.paddingStart + width + 2 * binding.segmentsFrame.paddingStart)
            ) {
                startX = targetX
            } else if (!(targetX < startX)) {
                startX = width + this@TimelineView.paddingStart + 2 * binding.segmentsFrame.paddingStart - lead
            }
            this.x = startX
        }
    }
    private fun progressToTime(progress: Int): Long {
        // The time is rounded. For a start of 1000, a duration of 3600 and progress 25000, the
        // result is 1000 + 0.036 * 25000 = 1900.
        val time = timelineStartSec + ((fullDurationSec.toFloat() / 100000) * progress).roundToLong()
        positionMarker(progress)
        binding.currentTimeView.text = formatTime(time)
        return time
    }

    /**
     * Formats epoch seconds as HH:mm:ss in the timeline's time zone when one is set, otherwise in
     * the default time zone.
     */
    private fun formatTime(time: Long): String {
        val sdf = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        timelineData?.timeZone?.let { sdf.timeZone = it }
        return sdf.format(Date(time * 1000))
    }

    /**
     * Maps a 0..1 fraction across the cut window. With the window 1970..2030 and fraction 0.25,
     * the result is 1985.
     */
    private fun fractionToTime(fraction: Float): Long {
        val durationSec = cutEndTime - cutStartTime
        return cutStartTime + (durationSec * fraction).roundToLong()
    }

    /**
     * Needs at least one segment: firstOrNull()!! throws on an empty list. Playback starts at the
     * first listed segment. Setting seekBar.progress goes through the listener, so currentTimeSec
     * is set again from the rounded progress.
     */
    fun setData(domainData: VideoTimelineDomain) {
        this.timelineData = domainData
        this.timelineStartSec = domainData.startTime
        this.timelineEndSec = domainData.endTime
        this.currentTimeSec = domainData.timelineSegments.firstOrNull()!!.startTime

        fullDurationSec = timelineEndSec - timelineStartSec
        floatProgress = timeToProgress(currentTimeSec)
        binding.seekBar.progress = floatProgress.roundToInt()
        binding.startTime.text = formatTime(timelineStartSec)
        binding.endTime.text = formatTime(timelineEndSec)
        // The strip receives each segment as a (start, end) pair, with the timeline bounds for
        // scale.
        binding.segmentsView.setSegments(
            domainData.timelineSegments
                .map { Pair(it.startTime, it.endTime) },
            domainData.startTime,
            domainData.endTime,
        )
    }

    /**
     * Wires the cut-range handles: handle 0 is the left one, and the other value is the right one.
     * The label over a handle shows the time at its fraction of the cut window.
     */
    private fun setupSlidingWindow() {
        binding.slidingView.reset()

        binding.slidingView.setListener(
            object : SlidingWindowView.Listener {
                private fun hideBarTime() {
                    binding.barTimeView.visibility = GONE
                }

                // Fades the handle label in over 500 ms. Only the left handle updates
                // selectedStartTime.
                override fun onWindowShown(
                    handle: Int,
                    leftFraction: Float,
                    rightFraction: Float,
                ) {
                    binding.barTimeView.apply {
                        alpha = 0f
                        visibility = VISIBLE
                        if (handle == 0) {
                            selectedStartTime = fractionToTime(leftFraction)
                            text = formatTime(selectedStartTime!!)
                        } else {
                            text = formatTime(fractionToTime(rightFraction))
                        }
                        animate().alpha(1f).setDuration(500L).start()
                    }
                }

                override fun onWindowMoved(
                    handle: Int,
                    leftFraction: Float,
                    rightFraction: Float,
                ): Boolean {
                    // These fractions feed updateDurationText and reportValues.
                    leftBarValue = leftFraction
                    rightBarValue = rightFraction
                    val fraction = if (handle == 0) leftFraction else rightFraction
                    val availableWidth = binding.segmentsFrame.width
                    // fraction * 100000 / 100000 is just fraction, so this is the handle's x
                    // across the frame.
                    val startX = binding.segmentsFrame.getScreenX().toFloat() +
                            binding.segmentsFrame.width * (fraction * 100000) / 100000

                    val handleWidth = binding.barTimeView.width.toFloat()
                    val lead = handleWidth / 2
                    var targetX = startX - lead

                    with(binding.barTimeView) {
                        // Clamps the label to the frame: it is pinned to the frame's left edge or
                        // to paddingStart + frame width - label width.
                        targetX = if (!(targetX < binding.segmentsFrame.getScreenX() ||
                                    startX + lead > this@TimelineView.paddingStart + availableWidth)
                        ) {
                            targetX
                        } else if (targetX < binding.segmentsFrame.getScreenX()) {
                            binding.segmentsFrame.getScreenX().toFloat()
                        } else {
                            (availableWidth + this@TimelineView.paddingStart - handleWidth)
                        }
                        x = targetX
                        text = formatTime(fractionToTime(fraction))
                    }
                    updateDurationText()
                    return true
                }
                // Fades the label out over 500 ms, then sets it to GONE.
                override fun onWindowReleased(handle: Int, leftFraction: Float, rightFraction: Float) {
                    with(binding.barTimeView) {
                        alpha = 1f
                        animate().alpha(0f).setDuration(500L).withEndAction { hideBarTime() }.start()
                    }
                }
            },
        )
    }

    private fun updateDurationText() {
        // The window is 60 s wide, so the fractions times 60 are seconds from cutStartTime. Only
        // the end offset is rounded. For left 0.25 and right 0.75, this gives 45 - 15 = 30 s.
        val startTimeMilli = cutStartTime.toDouble() + (60f * leftBarValue)
        val endTimeMilli = cutStartTime.toDouble() + (60f * rightBarValue).roundToLong()
        val sec = endTimeMilli - startTimeMilli
        val durationText =
            "${context.getString(R.string.duration)} ${context.getString(R.string.seconds, sec.roundToInt().toString())}"
        binding.selectedDurationTextView.text = durationText
    }

    // Maps a time to the seek bar scale of 0..100000.
    private fun timeToProgress(time: Long): Float {
        // Needs timelineData to be set. Values outside the range clamp to 0 or 100000. For the
        // range 1000..4600 and time 1900, the result is 100000 / 3600 * 900 = 25000.
        return when {
            time <= timelineData!!.startTime -> 0F
            time >= timelineData!!.endTime -> 100000F
            else -> {
                val coefficient = 100000F / (timelineData!!.endTime - timelineData!!.startTime)
                coefficient * (time - timelineData!!.startTime)
            }
        }
    }

    /**
     * Returns the start of the first segment that begins after time. If no segment does and time
     * is past the latest segment end, it returns the timeline end; otherwise it returns null.
     * maxBy throws on an empty list. For segments 100-200 and 300-400, time 250 gives 300, time
     * 450 gives the timeline end, and time 50 gives 100.
     */
    private fun findSegmentStart(time: Long): Long? {
        timelineData!!.timelineSegments.sortedWith(StartTimeComparator()).let { segments ->
            for (segment in segments) {
                if (time < segment.startTime) {
                    return segment.startTime
                }
            }
        }
        val lastSegment = timelineData!!.timelineSegments.maxBy { it.endTime }
        if (time > lastSegment.endTime) {
            return timelineData!!.endTime
        } else {
            return null
        }
    }

    /**
     * Uses the same startTime ordering as SegmentStartComparator.
     */
    internal class StartTimeComparator : Comparator<TimelineSegmentDomain> {
        override fun compare(o1: TimelineSegmentDomain?, o2: TimelineSegmentDomain?): Int {
            return compareValues(o1?.startTime, o2?.startTime)
        }
    }

    /**
     * True when time lies in no segment's inclusive range, and always true for an empty list.
     */
    private fun isOutsideSegments(time: Long): Boolean = timelineData!!.timelineSegments.all {
        time > it.endTime || time < it.startTime
    }

    /**
     * Only acts in a gap. It moves the seek bar to the next segment start, or to the latest
     * segment end when past all segments. The seek bar listener then updates currentTimeSec, which
     * enterCutMode reads right after this call.
     */
    private fun moveToNextSegment() {
        if (isOutsideSegments(currentTimeSec)) {
            var nextStart: Long? = null
            for (segment in timelineData!!.timelineSegments.sortedWith(SegmentStartComparator())) {
                if (currentTimeSec < segment.startTime) {
                    nextStart = segment.startTime
                    break
                }
            }
            if (currentTimeSec > timelineData!!.timelineSegments.maxBy { it.endTime }.endTime) {
                nextStart = timelineData!!.timelineSegments.maxBy { it.endTime }.endTime
            }
            nextStart?.let { nextPlaybackStart ->
                floatProgress = timeToProgress(nextPlaybackStart)
                binding.seekBar.progress = floatProgress.roundToInt()
            }
        }
    }

    /**
     * Notifies that playback finished and returns to the first segment start. The setter notifies
     * the step listener once; the quiet update then avoids a second notification from the seek
     * bar. floatProgress is zeroed only after the bars and marker are placed.
     */
    fun resetTimeline() {
        cancelMoving()
        onTimelineFinishListener?.invoke()
        currentTimeSec = timelineData?.timelineSegments?.firstOrNull()?.startTime ?: 0L
        fullDurationSec = timelineEndSec - timelineStartSec
        floatProgress = timeToProgress(currentTimeSec)
        setProgressToSeekbarsQuietly(floatProgress.roundToInt())
        timeDelta = 0F
        progressToTime(floatProgress.roundToInt())
        floatProgress = 0f
    }

    /**
     * Stops the playback loop and drops any pending stop-drag task. It does nothing when neither
     * exists.
     */
    fun cancelMoving() {
        movingJob?.cancel()
        movingJob = null
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }


    /**
     * Switches to a 60 s window centred on the current time, after first snapping out of any gap.
     * The seek bar is hidden and the sliding window is shown. The background bar is fixed at the
     * middle as a centre line, and the segment strip is scrolled under it.
     */
    fun enterCutMode() {

        moveToNextSegment()
        val time = currentTimeSec + timeDelta.roundToLong()
        onPlaybackStepListener?.invoke(time)
        binding.currentTimeView.text = formatTime(time)
        cutStartTime = time - 30
        binding.startTime.text = formatTime(cutStartTime)
        cutEndTime = time + 30
        binding.endTime.text = formatTime(cutEndTime)

        cancelMoving()
        cutMode = true
        selectedStartTime = cutStartTime
        binding.selectedDurationTextView.visibility = VISIBLE
        updateDurationText()

        binding.seekBar.setInvisible()
        binding.slidingView.show()

        binding.seekBarBack.progress = 50000
        binding.seekBarBack.layoutParams.height = dpToPx(85f)
        binding.seekBarBack.thumb =
            binding.seekBarBack.resources.getDrawable(R.drawable.vertical_line_85, null)
        positionMarker(binding.seekBarBack.progress)
        // Stretches the strip so that 60 s spans the current width. For a 1000 px strip and a 3600
        // s timeline, the strip becomes 60000 px.
        binding.segmentsView.layoutParams.width = (binding.segmentsView.width * (fullDurationSec.toFloat() / 60)).toInt()
        binding.segmentsView.setSegments(timelineData!!.timelineSegments
            .map { Pair(it.startTime, it.endTime) }, timelineData!!.startTime, timelineData!!.endTime)
        binding.segmentsView.requestLayout()
        // Posted so the widened width is known. At about 16.67 px per second, with the current
        // time 900 s in and a 1000 px bar, translationX is -15000 + 500.
        post {
            binding.segmentsView.translationX =
                ((binding.segmentsView.width / fullDurationSec.toFloat()) * (currentTimeSec - timelineStartSec)).unaryMinus() + binding.seekBarBack.width / 2
        }
        requestLayout()
        binding.segmentsView.setOnTouchListener { view, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    cancelMoving()
                    // Stored so that ACTION_MOVE can place the strip at rawX + dX.
                    dX = view.x - event.rawX
                }

                MotionEvent.ACTION_UP -> {
                    // Reports the time under the centre line when the finger lifts.
                    onStopDragListener?.invoke(currentTimeSec + timeDelta.roundToLong())
                }
                MotionEvent.ACTION_MOVE -> {
                    val scrollViewWidth = binding.segmentsFrame.width.toFloat() - dpToPx(32f)
                    // Keeps translationX within minX..maxX. minX is negative once the content is wider than the frame.
                    val minX = (scrollViewWidth - view.width - (view.width.toFloat() / fullDurationSec * 30))
                    // maxX is half the frame, so the strip's left edge can be dragged no further
                    // right than the middle.
                    val maxX = scrollViewWidth / 2
                    val nextX: Float = (event.rawX + dX).coerceIn(minX, maxX)
                    // Converts the pixel shift into seconds; the sign makes a drag to the right go
                    // back in time. At 60000 px for 3600 s, a 100 px drag to the right subtracts 6
                    // s.
                    timeDelta += (nextX - binding.segmentsView.translationX) * (fullDurationSec.toFloat() / view.width).unaryMinus()
                    updateCutWindow()
                    view.translationX= nextX
                }
            }
            true
        }
    }

    /**
     * Recentres the cut window on currentTimeSec plus the delta, notifies the step listener and
     * updates the three labels.
     */
    private fun updateCutWindow() {
        val time = currentTimeSec + timeDelta.roundToLong()
        onPlaybackStepListener?.invoke(time)
        binding.currentTimeView.text = formatTime(time)
        cutStartTime = time - 30
        binding.startTime.text = formatTime(cutStartTime)
        cutEndTime = time + 30
        binding.endTime.text = formatTime(cutEndTime)
    }
    override fun onRestoreInstanceState(savedState: Parcelable?) {
        // Reads the keys written by onSaveInstanceState, with the superclass state stored under
        // timelineState. Assigning currentTimeSec here fires onPlaybackStepListener.
        if (savedState is Bundle) {
            selectedStartTime = savedState.getLong("startTimeToSave")
            selectedDuration = savedState.getLong("durationToSave")
            currentTimeSec = savedState.getLong("currentTimeSec")
            timelineStartSec = savedState.getLong("startTimeSeconds")
            timelineEndSec = savedState.getLong("endTimeSeconds")
            cutStartTime = savedState.getLong("cutModeStartTime")
            cutEndTime = savedState.getLong("cutModeEndTime")
            timeDelta = savedState.getFloat("currTimeDelta")
            translation = savedState.getFloat("translation")
            floatProgress = savedState.getFloat("floatProgress")
            fullDurationSec = savedState.getLong("fullDurationSec")
            leftBarValue = savedState.getFloat("leftBarValue")
            rightBarValue = savedState.getFloat("rightBarValue")
            dX = savedState.getFloat("dX")
            cutMode = savedState.getBoolean("isCutMode")
            super.onRestoreInstanceState(savedState.getParcelable<AbsSavedState>("timelineState"))
        } else {
            super.onRestoreInstanceState(savedState)
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        // Stops the loop first, so no tick changes the values while they are being written. Null
        // selections are stored as 0.
        cancelMoving()
        return Bundle().apply {
            putParcelable("timelineState", super.onSaveInstanceState())
            putLong("startTimeToSave", selectedStartTime ?: 0L)
            putLong("currentTimeSec", currentTimeSec)
            putLong("durationToSave", selectedDuration ?: 0L)
            putLong("startTimeSeconds", timelineStartSec)
            putLong("endTimeSeconds", timelineEndSec)
            putLong("cutModeStartTime", cutStartTime)
            putLong("cutModeEndTime", cutEndTime)
            putFloat("currTimeDelta", timeDelta)
            putFloat("translation", translation)
            putFloat("floatProgress", floatProgress)
            putBoolean("isCutMode", cutMode)
            putLong("fullDurationSec", fullDurationSec)
            putFloat("leftBarValue", leftBarValue)
            putFloat("rightBarValue", rightBarValue)
            putFloat("dX", dX)
        }
    }

    /**
     * Leaves cut mode. It restores the full-range labels, shows the seek bar, sets the 60dp bar
     * and thumb, hides and resets the sliding window, and sets the strip back to full width and
     * zero offset. The strip's touch listener then consumes touches without moving anything. Needs
     * timelineData. Progress is truncated with toInt here, not rounded.
     */
    fun reset() {
        cancelMoving()
        cutMode = false
        selectedStartTime = null
        selectedDuration = null
        timeDelta = 0F
        leftBarValue = 0F
        rightBarValue = 1F
        binding.startTime.text = formatTime(timelineStartSec)
        binding.endTime.text = formatTime(timelineEndSec)
        setProgressToSeekbarsQuietly(floatProgress.toInt())
        progressToTime(floatProgress.toInt())
        binding.seekBar.show()

        binding.seekBarBack.layoutParams.height = dpToPx(60f)
        binding.seekBarBack.thumb =
            binding.seekBarBack.resources.getDrawable(R.drawable.vertical_line_60, null)
        binding.slidingView.apply {
            hide()
            reset()
        }

        binding.segmentsView.apply {
            layoutParams.width = LayoutParams.MATCH_PARENT
            setSegments(timelineData!!.timelineSegments
                .map { Pair(it.startTime, it.endTime) }, timelineData!!.startTime, timelineData!!.endTime)
            requestLayout()
            translationX = 0f
            setOnTouchListener { _, _ ->
                true
            }
        }
        binding.selectedDurationTextView.visibility = GONE
    }

    fun getCurrentProgress() = binding.seekBar.progress

    fun moveSegments() {
        // Despite its name, the value is pixels per 42 ms tick. At 60000 px for 3600 s, the strip
        // shifts 0.7 px per tick.
        val speedSecPerTick = binding.segmentsView.width / (fullDurationSec / 0.042f)
        translation = binding.segmentsView.translationX - speedSecPerTick
        binding.segmentsView.translationX = translation
    }

    /**
     * Hands over the centre time, the range start and the length in seconds of the selected range.
     * For cutStartTime 1970 with handles at 0.25 and 0.75, the values are 1985 and 30.
     */
    fun reportValues(callback: (rollerTime: Long, startTime: Long, duration: Int) -> Unit) {
        val rollerTime = currentTimeSec + timeDelta.toDouble()
        val rangeStartTime = cutStartTime.toDouble() + (60f * leftBarValue)
        val endTimeMilli = cutStartTime.toDouble() + (60f * rightBarValue).roundToLong()
        val sec = endTimeMilli - rangeStartTime
        callback(
            rollerTime.roundToLong(),
            rangeStartTime.roundToLong(),
            sec.roundToInt(),
        )
    }

    fun seekToProgress(progress: Int): Long {
        cancelMoving()
        binding.seekBar.progress = progress
        // Reads progress back from the SeekBar, so any adjustment the SeekBar makes to the value
        // is used.
        floatProgress = binding.seekBar.progress.toFloat()
        currentTimeSec = progressToTime(progress)
        // Truncates, like onStopTrackingTouch, while currentTimeSec was rounded.
        return timelineStartSec + ((binding.seekBar.progress.toFloat() / 100000) * fullDurationSec).toLong()
    }

    fun setLandscape(isLandScape: Boolean) {
        // Cut mode always keeps the 60dp frame and the 85dp bar with its thumb. In landscape
        // outside cut mode, both are 24dp and the thumb is left unchanged.
        binding.segmentsFrame.layoutParams.height = if (isLandScape && !cutMode) dpToPx(24f) else dpToPx(60f)
        with(binding.seekBarBack) {
            when {
                cutMode -> {
                    layoutParams.height = dpToPx(85f)
                    thumb = resources.getDrawable(R.drawable.vertical_line_85, null)
                }
                isLandScape -> layoutParams.height = dpToPx(24f)
                else -> {
                    layoutParams.height = dpToPx(60f)
                    thumb = resources.getDrawable(R.drawable.vertical_line_60, null)
                }
            }
        }
        requestLayout()
        landscape = isLandScape
    }


    // Advances playback every 42 ms by 0.042 s.
    fun startMoving() {
        // Cancels the previous loop so only the job held in movingJob keeps ticking. With a 3600 s
        // timeline, each tick adds 100000 / 85714.3, about 1.17.
        movingJob?.cancel()
        val deltaFloatProgress = 100000f / (fullDurationSec / 0.042f)
        // The scope is created here and not kept, so this job is stopped only through movingJob,
        // by cancelMoving or by the break below.
        movingJob = CoroutineScope(Dispatchers.Main).launch {
            while (isActive) {
                if (!cutMode) {
                    // In a gap, jumps to the next segment start. Setting the seek bar below then
                    // updates currentTimeSec through the listener.
                    if (isOutsideSegments(currentTimeSec)) {
                        findSegmentStart(currentTimeSec)?.let { newStartTime ->
                            floatProgress = timeToProgress(newStartTime)
                        }
                    }
                    floatProgress += deltaFloatProgress
                    binding.seekBar.progress = floatProgress.roundToInt()

                } else {
                    // In cut mode, playback advances timeDelta instead of floatProgress, and the
                    // strip scrolls by one tick.
                    timeDelta += 0.042f
                    updateCutWindow()
                    moveSegments()
                    val time = (currentTimeSec + timeDelta.roundToLong())
                    if (isOutsideSegments(time)) {
                        // On reaching a gap, animates the strip to the next segment start over 300
                        // ms and rebases currentTimeSec on that start with a zero delta.
                        findSegmentStart(time)?.let { newStartTime ->
                            translation =
                                binding.segmentsView.timeToPosition(
                                    newStartTime,
                                    (binding.segmentsView.parent as ConstraintLayout).width - dpToPx(32f)
                                )
                            binding.segmentsView.animate().translationX(translation).setDuration(300)
                                .start()
                            currentTimeSec = newStartTime
                            timeDelta = 0F
                        }
                    }
                }
                // Only floatProgress is checked, and this loop does not advance it in cut mode.
                if (floatProgress >= 100000F) {
                    resetTimeline()
                    break
                }
                delay(42)
            }
        }
    }
}
