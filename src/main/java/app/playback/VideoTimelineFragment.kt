/*
 * Lets the user choose a day, a start and end time and a camera for a unit, then asks the
 * presenter to play video for that interval. The presenter's showServerTime supplies the server
 * clock and zone and seeds the interval to the whole current server day. Every time helper
 * dereferences serverTime, so it must arrive before any picker or play tap. Picker callbacks
 * rewrite startTimeMs and endTimeMs, the shared dateAndTime calendar carries the current value
 * into each picker, and onPlayClicked clamps the end to server time before calling showPosition.
 * onLoadingChanged clears the interval so that the next showServerTime seeds it again.
 */
package app.playback

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.list.DateFormatter
import app.list.hide
import app.list.show
import app.model.UnitModel
import app.navigation.ViewStateFragment
import app.ui.binding.PlaybackBinding
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.VideoTimelineDomain
import com.jalberix.wialon_local_1504.R
import java.util.Calendar
import java.util.concurrent.TimeUnit
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.report.template.DateTimePickerDialog as TimePickerDialog

class VideoTimelineFragment(
        private val unit: UnitModel?
) : ViewStateFragment<PlaybackView, PlaybackActions, TimelineViewState>(),
        PlaybackView,
        TimePickerDialog.OnDateTimeSetListener,
        DateTimePickerDialog.OnDateTimeSelectedListener,
        CameraSelectDialog.OnCameraSelectedListener {

    /**
     * Rebuilds the fragment from saved arguments; a missing or non-UnitModel "unit" entry yields a
     * null unit.
     */
    constructor(args: Bundle) : this(args.getParcelable<Parcelable>("unit") as? UnitModel)

    /**
     * Stores unit in args so the Bundle constructor can read the same unit back when the fragment
     * is recreated.
     */
    init {
        args.apply {
            putParcelable("unit", unit)
        }
    }

    private var isInitial = true
    /**
     * Becomes true once the user confirms any date or time in onDateTimeSet; until then
     * onPlayClicked reports a duration of 0.
     */
    private var isSeeking = false

    private var startTimeMs: Long? = null
    private var endTimeMs: Long? = null

    /**
     * One calendar shared by every picker: each caller loads start or end into it first, and
     * showServerTime moves it to the server zone.
     */
    private val dateAndTime = Calendar.getInstance()

    private var intervalText = ""

    private lateinit var binding: PlaybackBinding

    private var serverTime: ServerTime? = null

    private var cameraId: Int? = null
    private var cameraName: String? = null

    override fun loadData() {
        presenter.onResume()
    }

    private fun seekToCurrentDate() {
        val currentZone = Calendar.getInstance().timeZone
        // Shifts server time by the gap between device and server raw offsets so a device-zone
        // picker shows server wall-clock time: 12:00 UTC for a UTC+0 server on a UTC+3 device
        // becomes 09:00 UTC, which reads 12:00 locally.
        val adjusted = serverTime!!.timeInMs - (currentZone.rawOffset - serverTime!!.timeZone.rawOffset)
        presenter.showTimePicker(dateAndTime, adjusted, this)
    }

    /**
     * Uses the same shifted frame: the start picker has no minimum and gets shifted server now as
     * its maximum once an end exists; the end picker gets the shifted start as its minimum and now
     * as its maximum, or no bounds while start is null.
     */
    private fun applyRange(isStartPicker: Boolean) {
        val currentZone = Calendar.getInstance().timeZone
        val now = serverTime!!.timeInMs - (currentZone.rawOffset - serverTime!!.timeZone.rawOffset)

        if (isStartPicker) {
            val max = if (endTimeMs == null) null else serverTime!!.timeInMs - (currentZone.rawOffset - serverTime!!.timeZone.rawOffset)
            presenter.showDateTimePicker(dateAndTime, isStartPicker, null, max, this)
        } else {
            val min = if (startTimeMs == null) null else {
                startTimeMs!! - (currentZone.rawOffset - serverTime!!.timeZone.rawOffset)
            }
            presenter.showDateTimePicker(dateAndTime, isStartPicker, min, if (min == null) null else now, this)
        }
    }

    /**
     * Stores the choice, shows its name through updateSubtitle's direct path, then asks the
     * presenter to start.
     */
    override fun onCameraSelected(cameraId: Int, cameraName: String) {
        this.cameraId = cameraId
        this.cameraName = cameraName

        view?.also {
            updateSubtitle(true, it)
        }

        presenter.onStart()
    }

    /**
     * Acts only when becoming visible: with no available camera, play stays disabled and
     * progressFrame replaces the spinner; the camera selection is then revalidated.
     */
    override fun setLoadingVisible(isVisible: Boolean) {
        if (activity == null) return

        if (isVisible) {
            val cams = unit?.videoSettings?.cameras?.filter { it.isAvailable }
            val noCams = cams == null || cams.isEmpty()

            setPlaybackEnabled(!noCams)

            if (view != null) {
                binding.run {
                    progressFrame.visibility = if (noCams) View.VISIBLE else View.GONE
                    progress.visibility = if (noCams) View.GONE else View.VISIBLE
                }
                updateSubtitle(false, binding.root)
            }
        }
    }

    override fun showError() {
        setControlsEnabled(false)
        setPlaybackEnabled(true)
        showMessage(resources?.getString(R.string.error_playback_load_interval) ?: "")
    }

    override fun showEmpty() {
        super.showEmpty()
    }

    /**
     * Hides the progress frame, re-enables play and passes a title of camera name plus
     * intervalText; unit and cameraId must be set here.
     */
    override fun showTimeline(videoTimeline: VideoTimelineDomain) {
        setControlsEnabled(false)
        setPlaybackEnabled(true)

        presenter.showVideoFile(videoTimeline, unit!!.id, cameraId!!, "$cameraName, $intervalText")
    }

    /**
     * true shows progressFrame while a request runs and false hides it; this does nothing before
     * the view exists.
     */
    override fun setControlsEnabled(isEnabled: Boolean) {
        if (view == null) {
            return
        }

        if (isEnabled) {
            binding.progressFrame.show()
        } else {
            binding.progressFrame.hide()
        }
    }

    override fun setPlaybackEnabled(isEnabled: Boolean) {
        if (view == null) return

        binding.run {
            requestButton.apply {
                setEnabled(isEnabled)
                alpha = if (isEnabled) 1f else 0.5f
            }
        }
    }

    override fun onDateTimeSelected(timeMs: Long) {
        updateDisplayTime(timeMs)
    }

    /**
     * Runs with server time during setup and with each day picked in the date dialog; it also
     * caches intervalText for the playback title, and it moves start and end only while a view
     * exists.
     */
    fun updateDisplayTime(timeMs: Long) {
        val displayTime = Calendar.getInstance(serverTime!!.timeZone).apply {
            this.timeInMillis = timeMs
        }

        view?.also {
            intervalText = DateFormatter.formatDateTime(it.context, displayTime.timeInMillis, serverTime!!.timeZone,
                    false)
        }

        if (view != null) {
            binding.dateTextView.text = DateFormatter.formatDateTime(view!!.context, displayTime.timeInMillis, serverTime!!.timeZone)
            // Start and end keep their time of day but take the displayed YEAR and DAY_OF_YEAR in
            // the server zone.
            if (startTimeMs != null) {
                // For example, a start of 08:00 on 3 May with 10 June picked becomes 08:00 on 10
                // June.
                startTimeMs = Calendar.getInstance(serverTime!!.timeZone).apply {
                    timeInMillis = startTimeMs!!
                    set(Calendar.YEAR, displayTime.get(Calendar.YEAR))
                    set(Calendar.DAY_OF_YEAR, displayTime.get(Calendar.DAY_OF_YEAR))
                }.timeInMillis
            }
            if (endTimeMs != null) {
                endTimeMs = Calendar.getInstance(serverTime!!.timeZone).apply {
                    timeInMillis = endTimeMs!!
                    set(Calendar.YEAR, displayTime.get(Calendar.YEAR))
                    set(Calendar.DAY_OF_YEAR, displayTime.get(Calendar.DAY_OF_YEAR))
                }.timeInMillis
            }
        }
    }

    /**
     * Both start views open the start picker and both end views open the end picker; the date
     * label opens the time picker seeded with start.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        binding = PlaybackBinding.inflate(inflater, container, false)

        binding.run {
            dateTextView.setOnClickListener(::onSeekStartClicked)
            fromTextView.setOnClickListener(::onStartTimeClicked)
            fromTimeTextView.setOnClickListener(::onStartTimeLabelClicked)
            toTimeTextView.setOnClickListener(::onEndTimeClicked)
            toTextView.setOnClickListener(::onEndTimeLabelClicked)
            requestButton.setOnClickListener(::onPlayClicked)
            cameraView.setOnClickListener(::onCameraClicked)
        }

        setPlaybackEnabled(true)

        updateSubtitle(false, binding.root)

        ViewCompat.setOnApplyWindowInsetsListener(binding.reportsConstraint, ::onApplyInsets)

        return binding.root
    }

    /**
     * With isCameraSet it only shows cameraName. Otherwise it reconciles the selection with the
     * available cameras: an empty list clears it, an id still present keeps it and refreshes the
     * name, and anything else falls back to the first camera, or to null when the unit has no
     * camera list.
     */
    private fun updateSubtitle(isCameraSet: Boolean, view: View) {
        if (isCameraSet) {
            binding.cameraView.subtitle = formatCameraTitle(cameraName)
            return
        }

        val cams = unit?.videoSettings?.cameras?.filter { it.isAvailable }
        if (cams?.isEmpty() == true) {
            cameraId = null
            cameraName = null
            binding.cameraView.subtitle = ""
            return
        }

        val isCamAvailable = cams?.find {
            it.id == cameraId && cameraId != null
        } != null

        if (isCamAvailable) {
            val name = formatCameraTitle(cams?.find { it.id == cameraId }!!.name)
            if (cameraName != name) {
                cameraName = name
                binding.cameraView.subtitle = name
            }
        } else {
            cameraId = cams?.get(0)?.id
            cameraName = cams?.get(0)?.name
            binding.cameraView.subtitle = formatCameraTitle(cameraName)
        }
    }

    /**
     * The number comes from the cameraId field, not the parameter, so cameraId 2 with a blank name
     * gives the cam label followed by 2.
     */
    private fun formatCameraTitle(cameraName: String?): String {
        return if (cameraName.isNullOrBlank()) {
            "${activity?.getString(R.string.cam)} $cameraId"
        } else cameraName
    }

    /**
     * Both instants are truncated to midnight in the server zone, and rounding absorbs 23- or
     * 25-hour days, so a start two days back gives -2 even across a daylight-saving change.
     */
    private fun daysBetween(serverTime: ServerTime, timeMs: Long): Int {
        val startCal = Calendar.getInstance(serverTime.timeZone).apply {
            timeInMillis = serverTime.timeInMs
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        val endCal = Calendar.getInstance(serverTime.timeZone).apply {
            timeInMillis = timeMs
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        return Math.round((endCal.timeInMillis - startCal.timeInMillis).toDouble() / TimeUnit.DAYS.toMillis(1)).toInt()
    }

    /**
     * Applies the system bar heights as top and bottom margins and returns CONSUMED so child views
     * receive no further insets.
     */
    private fun onApplyInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val mlp = v.layoutParams as ViewGroup.MarginLayoutParams
        mlp.apply {
            bottomMargin = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
            topMargin = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
        }

        return WindowInsetsCompat.CONSUMED
    }

    private fun onSeekStartClicked(view: View) {
        seekToStartTime()
    }

    private fun onStartTimeClicked(view: View) {
        applyStartTime()
    }

    private fun onStartTimeLabelClicked(view: View) {
        applyStartTime()
    }

    private fun onEndTimeClicked(view: View) {
        applyEndTime()
    }

    private fun onEndTimeLabelClicked(view: View) {
        applyEndTime()
    }

    /**
     * Requires start, end, serverTime, unit and cameraId to be set; an end later than the current
     * server time is replaced by server time.
     */
    private fun onPlayClicked(view: View) {
        setPlaybackEnabled(false)

        setControlsEnabled(true)
        // Holds the clamped interval in milliseconds; 10:00 to 10:30 gives 1,800,000, which is
        // reported as 30 minutes below.
        var minutes = endTimeMs!!.let {
            if (it <= serverTime!!.timeInMs) it else serverTime!!.timeInMs
        } - startTimeMs!!

        presenter.showPosition(unit!!, startTimeMs!!,
                endTimeMs!!.let {
                    if (it <= serverTime!!.timeInMs) it else serverTime!!.timeInMs
                }, cameraId!!)

        // daysBetween gives the start's offset from the server's day, so it is negative for past
        // days.
        presenter.trackPlaybackOffset(daysBetween(serverTime!!, startTimeMs!!))

        presenter.trackPlaybackDuration(if (isSeeking) (minutes / 60 / 1000).toInt() else 0)
    }

    private fun onCameraClicked(view: View) {
        val selectedId = cameraId ?: return
        presenter.showCameraSelect(unit!!.videoSettings!!, selectedId, this)
    }

    private fun seekToStartTime() {
        if (startTimeMs == null) {
            return
        }

        dateAndTime.apply {
            timeInMillis = startTimeMs!!
        }

        seekToCurrentDate()
    }

    /**
     * Ignored until showServerTime has seeded start; the same applies to end below.
     */
    private fun applyStartTime() {
        if (startTimeMs == null) {
            return
        }

        dateAndTime.apply {
            timeInMillis = startTimeMs!!
        }

        applyRange(true)
    }

    private fun applyEndTime() {
        if (endTimeMs == null) {
            return
        }

        dateAndTime.apply {
            timeInMillis = endTimeMs!!
        }

        applyRange(false)
    }

    override fun onDateTimeSet(isStart: Boolean, timeMs: Long) {
        if (isStart) {
            updateStartLabel(timeMs, true)

            // if the end time is before the new start time,
            // move the end time to the start time
            if (endTimeMs != null && endTimeMs!! < startTimeMs!!) {
                // Edit mode keeps the exact time, so end becomes equal to start.
                setEndTimeMillis(timeMs, true)
            }
        } else {
            setEndTimeMillis(timeMs, true)
        }

        isSeeking = true
    }

    /**
     * Clearing both lets the next showServerTime seed them again from the server day.
     */
    override fun onLoadingChanged(isLoading: Boolean) {
        startTimeMs = null
        endTimeMs = null

        presenter.onResume()
    }

    /**
     * Seeds only the unset bounds: start snaps to midnight and end to 23:59:59.999 of the server
     * day, and the day label follows start.
     */
    override fun showServerTime(serverTime: ServerTime) {
        this.serverTime = serverTime
        dateAndTime.timeZone = serverTime.timeZone

        if (startTimeMs == null) {
            updateStartLabel(serverTime.timeInMs, false)
            updateDisplayTime(serverTime.timeInMs)
        }

        if (endTimeMs == null) {
            setEndTimeMillis(serverTime.timeInMs, false)
        }
    }

    override fun createPresenter(): PlaybackActions = mainActivityHolder.videoTimelinePresenter()

    override fun createState() = TimelineViewState()

    override fun setErrorVisible(isVisible: Boolean) {
        super.setErrorVisible(isVisible)
    }

    /**
     * Outside edit mode the value snaps to the last millisecond of its day in the server zone, so
     * 14:20 becomes 23:59:59.999; the label shows only the time.
     */
    fun setEndTimeMillis(timeMs: Long, isEditMode: Boolean) {
        val displayTime = Calendar.getInstance(serverTime!!.timeZone).apply {
            this.timeInMillis = timeMs

            if (!isEditMode) {
                set(Calendar.HOUR_OF_DAY, 23)
                set(Calendar.MINUTE, 59)
                set(Calendar.SECOND, 59)
                set(Calendar.MILLISECOND, 999)
            }
        }

        endTimeMs = displayTime.timeInMillis

        view?.also {
            binding.toTimeTextView.text = "  |  ${DateFormatter.formatTime(
                    it.context,
                    endTimeMs!!,
                    serverTime!!.timeZone)}"
        }
    }

    /**
     * Outside edit mode the value snaps to midnight of its day in the server zone, so 14:20
     * becomes 00:00:00.000.
     */
    fun updateStartLabel(timeMs: Long, isEditMode: Boolean) {
        val displayTime = Calendar.getInstance(serverTime!!.timeZone).apply {
            this.timeInMillis = timeMs

            if (!isEditMode) {
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
        }

        startTimeMs = displayTime.timeInMillis

        view?.also {
            binding.fromTimeTextView.text = "  |  ${DateFormatter.formatTime(
                    it.context,
                    startTimeMs!!,
                    serverTime!!.timeZone)}"
        }
    }

    fun reloadVideo() {
        presenter.onStop()
    }

    companion object
}
