/*
 * Lets the user pick a camera channel, a day and a from/to time range for a unit's video, then
 * asks the presenter for the video list and a download. Times are held as epoch milliseconds and
 * read in the server's time zone. The presenter must deliver `showServerTime` before the range can
 * be set, because `updateStartTime` and `updateEndTime` return early without a server time. The
 * date and time pickers are opened through the presenter, and the results come back through
 * `onDateTimeSelected` and `onTimelineSeek`. `startPlayback` sends the request, and `showTimeline`
 * passes the returned timeline to `downloadVideo`.
 */
package app.tellezo

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.list.DateFormatter
import app.model.UnitModel
import app.navigation.ViewStateFragment
import app.navigation.dispatchEvent
import app.playback.CameraSelectDialog
import app.playback.ClusterListener
import app.playback.DateTimePickerDialog
import app.ui.binding.PlaybackBinding2
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.VideoTimelineDomain
import com.jalberix.wialon_local_1504.R
import monitoring.MonitoringController
import java.util.Calendar
import java.util.concurrent.TimeUnit

class VideoPlaybackFragment(
    private var unit: UnitModel?
) : ViewStateFragment<VideoTimelineView, VideoTimelinePresenter, PlaybackStateSaver>(),
    VideoTimelineView, ClusterListener.TimelineListener, DateTimePickerDialog.OnDateTimeSelectedListener,
    CameraSelectDialog.OnCameraSelectedListener {

    private lateinit var binding: PlaybackBinding2
    /**
     * Only `onTimelineSeek` sets this to true. Once it is set, `startPlayback` passes the range
     * length in minutes to `seekTo` instead of 0.
     */
    private var intervalSelected = false
    /**
     * Bounds of the requested range in epoch ms. They stay null until `showServerTime` runs, and
     * `onLoadingChanged` clears them again.
     */
    private var startTime: Long? = null
    private var endTime: Long? = null
    private var serverTime: ServerTime? = null
    private var channelNumber: Int? = null
    private var cameraName: String? = null
    /**
     * Shared with the pickers: `pickStartDate`, `pickStartTime` and `pickEndTime` load the current
     * bound into it before a picker opens, and `showServerTime` sets its zone.
     */
    private var calendar: Calendar = Calendar.getInstance()
    /**
     * Date and time text of the chosen day. It is joined with the camera name to form the title
     * passed to `downloadVideo`.
     */
    private var dateText: String = ""

    @Suppress("unused")
    constructor(args: Bundle) : this(args.getParcelable<Parcelable>("unit") as? UnitModel)

    init {
        // Stores the unit in the fragment arguments so the Bundle constructor can restore it
        // later.
        ensureArguments().putParcelable("unit", unit)
    }

    override fun createViewState() = PlaybackStateSaver()

    override fun setControlsEnabled(enabled: Boolean) = with(binding.requestPlayback) {
        isEnabled = enabled
        // A disabled button stays visible at half opacity.
        alpha = if (enabled) 1f else 0.5f
    }

    override fun setProgressVisible(visible: Boolean) {
        activity?.dispatchEvent(MonitoringController.OnProcessingBar(visible))
    }

    override fun setErrorVisible(visible: Boolean) = super<VideoTimelineView>.setErrorVisible(visible)

    override fun setLoadingVisible(visible: Boolean) = super<VideoTimelineView>.setLoadingVisible(visible)

    override fun hideContent() {
        setProgressVisible(false)
        setControlsEnabled(true)
        // Falls back to an empty message when resources are not available.
        showError(resourcesOrNull()?.getString(R.string.error_playback_load_interval) ?: "")
    }

    override fun showEmpty() = super<VideoTimelineView>.showEmpty()

    override fun showServerTime(time: ServerTime) {
        serverTime = time
        calendar.timeZone = time.timeZone
        // Seeds the range only while it is unset, so a later server-time refresh keeps the user's
        // choice. The start goes to midnight of the server day, the end to 23:59:59.999.
        if (startTime == null) {
            updateStartTime(time.timeInMs, false)
            updateStartLabel(time.timeInMs)
        }
        if (endTime == null) updateEndTime(time.timeInMs, false)
    }

    override fun showTimeline(videoTimeline: VideoTimelineDomain) {
        val unitModel = unit ?: return
        val chan = channelNumber ?: return
        setProgressVisible(false)
        setControlsEnabled(true)
        presenter.downloadVideo(videoTimeline, unitModel.id, chan, "$cameraName, $dateText")
    }

    override fun onTimelineSeek(start: Boolean, time: Long) {
        if (start) {
            updateStartTime(time, true)
            // Pulls the end forward when the new start passes it. For example, with the end at
            // 10:00 and a seek of the start to 10:30, both become 10:30.
            if (endTime != null && endTime!! < time) updateEndTime(time, true)
        } else updateEndTime(time, true)
        intervalSelected = true
    }

    override fun onLoadingChanged(loading: Boolean) {
        // Both bounds are cleared here and are seeded again only by the next `showServerTime`,
        // which checks for null.
        startTime = null
        endTime = null
        presenter.cancelDownload()
    }

    override fun onTimelineCleared() {
        presenter.cancelDownload()
    }

    override fun onDateTimeSelected(time: Long) {
        updateStartLabel(time)
    }

    override fun onCameraSelected(channelNumber: Int, cameraName: String) {
        this.channelNumber = channelNumber
        this.cameraName = cameraName
        // The camera label is updated only while a view exists. The stored selection changes
        // either way.
        if (view != null) updateCameraName(true)
        presenter.refresh()
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        setProgressVisible(false)
        presenter.release()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        binding = PlaybackBinding2.inflate(inflater, container, false)
        binding.dateTextView.setOnClickListener { pickStartDate() }
        binding.fromTimeTextView.setOnClickListener { pickStartTime() }
        binding.toTimeTextView.setOnClickListener { pickEndTime() }
        binding.cameraSelector.setOnClickListener { selectCamera() }
        binding.requestPlayback.setOnClickListener { startPlayback() }
        updateOverlay()
        return binding.root
    }

    private fun pickStartDate() {
        // Returns when no start time is set, so the `!!` on the next line cannot fail.
        startTime ?: return
        calendar.timeInMillis = startTime!!
        showDatePicker()
    }

    private fun pickStartTime() {
        startTime ?: return
        calendar.timeInMillis = startTime!!
        showTimePicker(true)
    }

    private fun pickEndTime() {
        endTime ?: return
        calendar.timeInMillis = endTime!!
        showTimePicker(false)
    }

    private fun selectCamera() {
        // Needs a unit with video settings and a selected channel. Without any of them the click
        // does nothing.
        val unitModel = unit ?: return
        val cameraSettings = unitModel.videoSettings ?: return
        val chan = channelNumber ?: return
        presenter.openVideo(cameraSettings, chan, this)
    }

    private fun startPlayback() {
        val unitModel = unit ?: return
        // Every input must be present. If any one is null the button does nothing and the controls
        // stay enabled.
        val start = startTime ?: return
        var end = endTime ?: return
        val time = serverTime ?: return
        val chan = channelNumber ?: return
        setControlsEnabled(false)
        setProgressVisible(true)
        // Caps the end at the server's current time. A range ending at 23:59:59.999 today ends at
        // "now" instead.
        if (end > time.timeInMs) end = time.timeInMs
        presenter.requestVideoList(unitModel, start, end, chan)
        // Passes the start day's offset from the server's today: 0 for today, -1 for yesterday.
        presenter.selectChannel(daysBetween(time, start))
        // Minutes in the range. For example, 10:00 to 10:45 gives (2,700,000 / 60 / 1000) = 45.
        presenter.seekTo(if (intervalSelected) ((end - start) / 60 / 1000).toInt() else 0)
    }

    /**
     * Cuts both instants to midnight in the server zone, then divides the difference by 24 hours
     * and rounds. The rounding covers 23- or 25-hour days across daylight-saving changes, for
     * example 47 h / 24 h = 1.96, which becomes 2.
     */
    private fun daysBetween(servTime: ServerTime, requestedTime: Long): Int {
        val today = Calendar.getInstance(servTime.timeZone).apply {
            timeInMillis = servTime.timeInMs
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val selected = Calendar.getInstance(servTime.timeZone).apply {
            timeInMillis = requestedTime
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val diff = selected.timeInMillis - today.timeInMillis
        val days = Math.round(diff.toDouble() / TimeUnit.DAYS.toMillis(1))
        return days.toInt()
    }

    private fun showDatePicker() {
        val time = serverTime ?: return
        // Device raw offset minus server raw offset. With the device at UTC+3 and the server at
        // UTC+1, this subtracts 2 h from the server time. `rawOffset` leaves daylight saving out.
        val offsetBetweenUserAndServer = Calendar.getInstance().timeZone.rawOffset - time.timeZone.rawOffset
        presenter.loadPreviousDay(this.calendar, time.timeInMs - offsetBetweenUserAndServer, this)
    }

    /**
     * Sets `dateText` and the date label, then moves both bounds onto the chosen day and keeps
     * their time of day. If there is no view, none of this happens.
     */
    private fun updateStartLabel(time: Long) {
        val currentServerTime = serverTime ?: return
        val view = view ?: return
        val context = view.context ?: return
        Calendar.getInstance(currentServerTime.timeZone).apply {
            timeInMillis = time
            dateText = DateFormatter.formatDateTime(context, timeInMillis, currentServerTime.timeZone, false)
            val date = DateFormatter.formatFullDate(timeInMillis, currentServerTime.timeZone)
            binding.dateTextView.text = date
            // Move the selected interval to the newly chosen day
            val dayOfYear = get(Calendar.DAY_OF_YEAR)
            // `YEAR` is set before `DAY_OF_YEAR` so the day number is read in the chosen year.
            val year = get(Calendar.YEAR)
            startTime?.let {
                val calendar = Calendar.getInstance(currentServerTime.timeZone).apply {
                    timeInMillis = it
                    set(Calendar.YEAR, year)
                    set(Calendar.DAY_OF_YEAR, dayOfYear)
                }
                startTime = calendar.timeInMillis
            }
            endTime?.let {
                val calendar = Calendar.getInstance(currentServerTime.timeZone).apply {
                    timeInMillis = it
                    set(Calendar.YEAR, year)
                    set(Calendar.DAY_OF_YEAR, dayOfYear)
                }
                endTime = calendar.timeInMillis
            }
        }
    }

    private fun showTimePicker(isStartTime: Boolean) {
        val time = serverTime ?: return
        val offsetBetweenUserAndServer = Calendar.getInstance().timeZone.rawOffset - time.timeZone.rawOffset
        // Bounds for the picker, shifted by the zone offset. The start picker gets only an upper
        // bound of "now", and only when an end exists. The end picker gets the current start and
        // "now". With no start set, the end picker gets no bounds.
        var start: Long? = null
        var end: Long? = null
        if (isStartTime) {
            if (endTime != null) end = time.timeInMs - offsetBetweenUserAndServer
        } else if (startTime != null) {
            start = startTime!! - offsetBetweenUserAndServer
            end = time.timeInMs - offsetBetweenUserAndServer
        }
        presenter.loadTimeline(calendar, isStartTime, start, end, this)
    }

    /**
     * With `exact` false, the time is cut to midnight in the server zone. The value is stored even
     * when no view exists, but the label is written only when a view exists.
     */
    private fun updateStartTime(time: Long, exact: Boolean) {
        val currentServerTime = serverTime ?: return
        this.startTime = Calendar.getInstance(currentServerTime.timeZone).apply {
            timeInMillis = time
            if (!exact) {
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
        }.timeInMillis
        val view = view ?: return
        val context = view.context ?: return
        binding.fromTimeTextView.text =
            DateFormatter.formatTime(context, startTime!!, currentServerTime.timeZone)
    }

    /**
     * With `exact` false, the time is moved to 23:59:59.999 of its day in the server zone.
     */
    private fun updateEndTime(time: Long, exact: Boolean) {
        val currentServerTime = serverTime ?: return
        this.endTime = Calendar.getInstance(currentServerTime.timeZone).apply {
            timeInMillis = time
            if (!exact) {
                set(Calendar.HOUR_OF_DAY, 23)
                set(Calendar.MINUTE, 59)
                set(Calendar.SECOND, 59)
                set(Calendar.MILLISECOND, 999)
            }
        }.timeInMillis
        val view = view ?: return
        val context = view.context ?: return
        binding.toTimeTextView.text =
            DateFormatter.formatTime(context, endTime!!, currentServerTime.timeZone)
    }

    /**
     * With `forceChange`, only the label is refreshed. Otherwise the selection is checked against
     * the available cameras: an empty list clears it, a channel that is still available is kept,
     * and anything else falls back to the first available camera. With no settings at all, that
     * fallback is null.
     */
    private fun updateCameraName(forceChange: Boolean) {
        if (forceChange) {
            binding.cameraName.text = getCameraTitle(cameraName)
            return
        }
        val cameras = unit?.videoSettings?.cameras?.filter { it.isAvailable }
        if (cameras != null && cameras.isEmpty()) {
            channelNumber = null
            cameraName = null
            binding.cameraName.text = ""
        } else {
            val newChannel = cameras?.find { channelNumber != null && it.cameraId == channelNumber }
            if (newChannel == null) {
                channelNumber = cameras?.firstOrNull()?.cameraId
                cameraName = cameras?.firstOrNull()?.cameraName
                binding.cameraName.text = getCameraTitle(cameraName)
            } else {
                val newTitle = getCameraTitle(newChannel.cameraName)
                // Compares the stored name with the title, which may be the generic "cam N" form
                // built by `getCameraTitle`.
                if (cameraName != newTitle) {
                    cameraName = newTitle
                    binding.cameraName.text = newTitle
                }
            }
        }
    }

    /**
     * A blank or null name becomes the camera string resource followed by the channel number.
     */
    private fun getCameraTitle(aName: String?) =
        if (!aName.isNullOrBlank()) aName else "${activity?.getString(R.string.cam)} $channelNumber"

    private fun updateOverlay() {
        val cameras = unit?.videoSettings?.cameras?.filter { it.isAvailable }
        // No settings and an empty list of available cameras are treated the same: the overlay is
        // shown and the button is disabled.
        val disabled = cameras == null || cameras.isEmpty()
        setControlsEnabled(!disabled)
        binding.overlay.visibility = if (disabled) View.VISIBLE else View.GONE
        updateCameraName(false)
    }

    override fun createPresenter() = presenterFactory.createPresenter()

    companion object
}
