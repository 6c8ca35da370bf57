/*
 * Drives a track playback card: one MutableStateFlow of TrackPlayerUiState is read by the UI
 * through stateFlow and changed through handleUiEvent and a few callback-style loaders. Init
 * stores the TrackPlayerParameters and replaces the whole state, then loads the gap limit, unit
 * events and the first track point portion in parallel, merges them into the parameters and builds
 * hourly timeline elements with scale marks, event groups and moving-status bars. Seeking converts
 * a dp offset on an element into a time, updates the playback fields, searches the nearest track
 * point on IO and queues an hourly loading job. That job runs on an unlimited channel drained by
 * one coroutine, so portions are fetched and the timeline rebuilt one at a time. Most handlers
 * read the lateinit trackPlayerParameters, so Init has to arrive before any other UI event; Clear
 * closes the job channel.
 */
package track.player

import android.app.Application
import android.text.format.DateFormat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.TrackCardConfigurationDomain
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.domain.entities.tracks.TracksInfo
import eventcards.toEventCards
import app.unit.history.getEventCategory
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.mapping.toUnit
import app.track2.TrackEventUiModel
import app.track2.TrackEventMarker
import app.track2.TrackPlayerParameters
import app.gateway.AppSession
import app.tracks.GetPositionUseCase
import app.tracks.GetTrackDurationUseCase
import app.tracks.GetTrackPointsUseCase
import app.tracks.GetTracksInfoUseCase
import app.tracks.GetUnitEventsUseCase
import app.tracks.TrackPoint
import app.model.UnitModel
import units.toTrackSettings
import app.usecase2.PostAnalyticsEvent
import app.usecase2.ReportLoadTask
import app.usecase2.UnitDetailsUseCase
import app.usecase.Either
import app.failure.Failure
import com.jalberix.wialon.domain.entities.reports.ReportsSettings
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref
import com.jalberix.wialon.domain.entities.ServerTime

class TrackPlayerViewModel(
    private val application: Application,
    private val postAnalytics: PostAnalyticsEvent,
    private val getEventsOnTracks: GetUnitEventsUseCase,
    private val getTracksInfo: GetTracksInfoUseCase,
    private val getUnitModel: UnitDetailsUseCase,
    private val checkPoint: GetPositionUseCase,
    private val getTrack: GetTrackPointsUseCase,
    private val loadTrackPointIndex: GetTrackDurationUseCase,
    private val getReportsSettings: ReportLoadTask,
    private val sessionRepository: AppSession
) : AndroidViewModel(application) {

    /**
     * Assigned only by initialize; later loads merge track points into it and every timeline
     * builder reads it, so reading it before Init throws UninitializedPropertyAccessException.
     */
    private lateinit var trackPlayerParameters: TrackPlayerParameters

    /**
     * Queue of hourly loading jobs, created anew by each initialize and drained by a single
     * consumer; while null, the ?.send in addMovingStatusLoadingTask does nothing.
     */
    private var playerChannel: Channel<suspend () -> Unit>? = null

    /**
     * Whole minutes between the aligned bounds; multiplied by the zoom multiplier it gives the
     * timeline width in dp, e.g. 150 minutes at multiplier 2 is 300 dp.
     */
    private var durationMinutes: Int = 0

    /**
     * Key of the hour for which a job was last queued, built as year * 10_000 + dayOfYear * 24 +
     * hour; null until the first seek.
     */
    private var lastHour: Int? = null

    /**
     * Scroll offset saved while a scroll at the first or last element is in progress; reset by
     * zoom changes and by scrolling over any inner element.
     */
    private var timelineScrollIndex: Int? = null

    /**
     * The single source of UI state; all changes go through update or value assignment here.
     */
    private val state = MutableStateFlow(TrackPlayerUiState())

    val stateFlow: StateFlow<TrackPlayerUiState> = state.asStateFlow()

    /**
     * Each successful event list from the flow goes to callback and failures are dropped by
     * trackEventsLoader; collectLatest cancels a running handler when a newer emission arrives.
     */
    fun getTrackEvents(callback: (List<UnitEvent>) -> Unit) {
        viewModelScope.launch {
            getEventsOnTracks().collectLatest { events ->
                trackEventsLoader(events, callback)
            }
        }
    }

    /**
     * A successful Position from the use case seeks the timeline to its time through onPosition; a
     * failure leaves the state unchanged.
     */
    fun checkPoint(lat: Double, lon: Double, alt: Int, course: Int) {
        viewModelScope.launch {
            checkPoint.invoke(lat, lon, alt, course).collectLatest { checkPointAction(it) }
        }
    }

    /**
     * Reports every change of the playback point's position for as long as viewModelScope lives;
     * the Ref starts empty, and null positions are tracked but never passed to callback.
     */
    fun getTrack(callback: (Position) -> Unit) {
        viewModelScope.launch {
            stateFlow.collect(PositionCollector(Ref.ObjectRef()) { position ->
                if (position != null) callback.invoke(position)
            })
        }
    }

    /**
     * The use case takes seconds, so both millisecond bounds are divided by 1000 with truncation,
     * e.g. 90_500 ms becomes 90 s.
     */
    fun getTrackInfo(trackPlayerParameters: TrackPlayerParameters, callback: (TracksInfo) -> Unit) {
        viewModelScope.launch {
            getTracksInfo(
                trackPlayerParameters.unitId,
                trackPlayerParameters.startTimeInMs / 1000,
                trackPlayerParameters.endTimeInMs / 1000
            ).collectLatest { info -> trackInfoLoader(info, callback) }
        }
    }

    /**
     * Only the success branch calls back, with the first item of the result pair mapped by toUnit;
     * a failure is ignored.
     */
    fun getUnitInfo(unitId: Long, callback: (UnitModel) -> Unit) {
        viewModelScope.launch {
            getUnitModel.setUnitId(unitId).execute { result ->
                result.fold({ }, { unit -> callback.invoke(unit.first.toUnit()) })
            }
        }
    }

    /**
     * Playback is stopped first. Then the first timeline element whose year, month, day and hour
     * in the server zone match the time is picked, and a TimeToMove carrying its index and dp
     * offset is stored. If no element matches, the state stays unchanged.
     */
    fun seekToTimestamp(timeInMs: Long) {
        if (stateFlow.value.trackPlaybackStarted) {
            stopPlayback()
        }
        for ((index, element) in state.value.timelineElements.withIndex()) {
            val elementCalendar = Calendar.getInstance(trackPlayerParameters.serverTime.timeZone)
            elementCalendar.timeInMillis = element.timeInMs
            val calendar = Calendar.getInstance(trackPlayerParameters.serverTime.timeZone)
            calendar.timeInMillis = timeInMs

            if (elementCalendar.get(Calendar.YEAR) != calendar.get(Calendar.YEAR) ||
                elementCalendar.get(Calendar.MONTH) != calendar.get(Calendar.MONTH) ||
                elementCalendar.get(Calendar.DAY_OF_MONTH) != calendar.get(Calendar.DAY_OF_MONTH) ||
                elementCalendar.get(Calendar.HOUR_OF_DAY) != calendar.get(Calendar.HOUR_OF_DAY)
            ) {
                continue
            }

            val multiplier = state.value.zoom.multiplier
            val minute = calendar.get(Calendar.MINUTE)
            val second = calendar.get(Calendar.SECOND)
            // The offset counts from the top of the hour, and integer division drops fractions:
            // with multiplier 4 and 12:37:45, it is 37 * 4 + 45 * 4 / 60 = 148 + 3 = 151 dp.
            val timeToMove =
                TimeToMove(timeInMs, index, minute * multiplier + second * multiplier / 60)
            state.update { it.copy(timeToMove = timeToMove) }
            break
        }
    }

    /**
     * Cards are built from every loaded unit event with times in the server zone, and the
     * all-events flag tells the UI the full set is shown.
     */
    fun showAllEventCards() {
        state.update {
            it.copy(
                eventsToShow = trackPlayerParameters.unitEvents
                    .toEventCards(trackPlayerParameters.serverTime.timeZone),
                isAllEventsShow = true
            )
        }
    }

    /**
     * Shows cards for the given events only and clears the all-events flag.
     */
    fun showEventCards(events: List<UnitEvent>) {
        state.update {
            it.copy(
                eventsToShow = events.toEventCards(trackPlayerParameters.serverTime.timeZone),
                isAllEventsShow = false
            )
        }
    }

    fun setSelectedEvent(event: UnitEvent) {
        state.update { it.copy(selectedEvent = event) }
    }

    /**
     * Single entry point for UI actions. Init has to come first, because almost every other branch
     * reads trackPlayerParameters.
     */
    fun handleUiEvent(uiEvent: TrackCardEvent) {
        when (uiEvent) {
            is TrackCardEvent.Init -> {
                initialize(
                    trackPlayerParameters = uiEvent.trackPlayerParameters,
                    trackCardConfigurationDomain = uiEvent.trackCardConfiguration
                )
            }

            TrackCardEvent.Clear -> clear()

            // Scale level
            TrackCardEvent.PlusZoom -> scaleUp()

            TrackCardEvent.MinusZoom -> scaleDown()

            // The zooming flag raised by scaleUp or scaleDown stays set until the UI sends this
            // event.
            TrackCardEvent.StopZooming -> {
                state.update { it.copy(zooming = false) }
            }

            // Track playback
            TrackCardEvent.StartTrackPlayback -> startPlayback()

            TrackCardEvent.StopTrackPlayback -> stopPlayback()

            // Speed level
            TrackCardEvent.IncreaseTrackPlaybackSpeed -> increaseSpeed()

            TrackCardEvent.DecreaseTrackPlaybackSpeed -> decreaseSpeed()

            is TrackCardEvent.ChangeTrackPlaybackSpeed -> {
                setPlaybackSpeed(trackPlaybackSpeed = uiEvent.trackPlaybackSpeed)
            }

            // Time navigation
            TrackCardEvent.MoveToNextTrackEvent -> moveToNextTrackEvent()

            TrackCardEvent.MoveToPreviousTrackEvent -> moveToPreviousTrackEvent()

            // Positions on map
            TrackCardEvent.MoveToTrackEventOnMap -> clearTrackEventToMove()

            TrackCardEvent.MoveToTrackPointOnMap -> selectTrackPoint()

            is TrackCardEvent.MoveToTrackEvent -> {
                selectEvent(
                    timelineElementIndex = uiEvent.timelineElementIndex,
                    trackEventElementIndex = uiEvent.trackEventElementIndex
                )
            }

            is TrackCardEvent.CalculateTrackPlaybackTime -> {
                seekToPoint(
                    timelineElementIndex = uiEvent.timelineElementIndex,
                    timeOffsetInDp = uiEvent.timeOffsetInDp
                )
            }

            is TrackCardEvent.PostAnalytics -> {
                postAnalyticsEvent(uiEvent.event, uiEvent.parameter, uiEvent.value)
            }

            is TrackCardEvent.SaveTrackCardState -> {
                // The new card state goes into the UI state, then is passed as the first copy
                // parameter of the stored configuration, which is persisted through the session.
                state.update { it.copy(trackCardState = uiEvent.state) }
                // Reads the configuration after the update above, so the persisted copy is based
                // on the current state.
                val domain = stateFlow.value.trackCardConfiguration.copy(uiEvent.state)
                sessionRepository.setTrackCardConfig(domain)
            }

            // Sensors panel
            is TrackCardEvent.ChangeSensorsPanelState -> {
                // Flips the sensors flag, publishes it and persists the same configuration, so the
                // UI and the session hold the same value.
                val domain = state.value.trackCardConfiguration
                val newDomain = domain.copy(sensorsExpanded = !domain.sensorsExpanded)
                state.update { it.copy(trackCardConfiguration = newDomain) }
                sessionRepository.setTrackCardConfig(newDomain)
            }

            // Parameters panel
            is TrackCardEvent.ChangeParametersPanelState -> {
                // Same toggle-publish-persist sequence as the sensors panel, for the parameters
                // flag.
                val domain = state.value.trackCardConfiguration
                val newDomain = domain.copy(parametersExpanded = !domain.parametersExpanded)
                state.update { it.copy(trackCardConfiguration = newDomain) }
                sessionRepository.setTrackCardConfig(newDomain)
            }

            is TrackCardEvent.ShowTimelineScrollIndicator -> {
                showTimelineScrollIndicator(
                    show = uiEvent.scrollInProgress,
                    index = uiEvent.itemIndex,
                    offset = uiEvent.scrollOffset
                )
            }

            // Clears the list of unit events that selectEvent filled for the chosen group.
            TrackCardEvent.Idle -> {
                state.update { it.copy(unitEventsToShow = null) }
            }
        }
    }

    /**
     * UNLIMITED capacity means send never suspends, so the seek path can queue jobs without
     * waiting; the consumer is launched before the reference is published.
     */
    private fun startMovingStatusChannel() {
        val playerChannel = Channel<suspend () -> Unit>(Channel.UNLIMITED)
        viewModelScope.launch {
            startMovingStatusLoadingTaskConsumerSuspend(playerChannel)
        }
        this.playerChannel = playerChannel
    }

    /**
     * The order matters: the channel exists before any seek can queue a job, the parameters are
     * stored before the state is built from them, and the timeline is built later in init. The
     * whole state is replaced, so zoom, speed, events and elements of an earlier track are
     * dropped.
     */
    private fun initialize(
        trackPlayerParameters: TrackPlayerParameters,
        trackCardConfigurationDomain: TrackCardConfigurationDomain
    ) {
        startMovingStatusChannel()

        this.trackPlayerParameters = trackPlayerParameters

        val zoom = PlaybackSpeed.X1

        // toMinutes truncates, so an aligned span of 150.5 minutes counts as 150.
        durationMinutes = TimeUnit.MILLISECONDS.toMinutes(
            trackPlayerParameters.alignedToInMs - trackPlayerParameters.alignedFromInMs
        ).toInt()

        val widthInDp = zoom.multiplier * durationMinutes

        this.state.value = TrackPlayerUiState(
            trackCardConfiguration = trackCardConfigurationDomain,
            unit = trackPlayerParameters.unitModel,
            trackInfo = trackPlayerParameters.tracksInfo,
            trackSpeedColorMappings = trackPlayerParameters.trackSpeedColorMappings,
            fromInMs = trackPlayerParameters.startTimeInMs,
            toInMs = trackPlayerParameters.endTimeInMs,
            timeZone = trackPlayerParameters.serverTime.timeZone,
            zoom = zoom,
            timelineWidthInDp = widthInDp,
            trackPlaybackTimeInMs = trackPlayerParameters.alignedFromInMs,
            formattedTrackPlaybackTime = formatTrackPlaybackTime(trackPlayerParameters.alignedFromInMs),
            timelineStart = true,
            timelineEnd = false,
            trackPlaybackSpeed = TimelineZoom.X100,
            trackPlaybackOutOfRange = false,
            serverTime = trackPlayerParameters.serverTime
        )

        // Elements are built after the state is replaced and the track is loaded, so they stay
        // empty briefly.
        viewModelScope.launch {
            init(trackPlayerParameters, zoom)
        }
    }

    /**
     * Closing lets jobs already sent still run; afterwards the consumer's for loop ends. A job
     * sent after close throws in its launched coroutine.
     */
    private fun clear() {
        viewModelScope.launch {
            playerChannel?.close()
        }
    }

    /**
     * Falls back to 1800 when the settings fail to load or hold no interval.
     */
    private suspend fun loadMaxTrackPointIntervalInSec(unitId: Long): Int =
        maxMessagesIntervalOf(unitId)

    /**
     * Turns the flow into one suspended value: a collector launched in viewModelScope resumes the
     * continuation with the index, or with 0 on failure. The time is sent in seconds.
     */
    private suspend fun loadTrackPointIndex(timeInMs: Long): Long =
        suspendCoroutine { continuation ->
            viewModelScope.launch {
                loadTrackPointIndex.invoke(timeInMs / 1000).collectLatest { index ->
                    loadTrackPointIndexSuspend(index, continuation)
                }
            }
        }

    /**
     * Same bridge for a portion of points starting at index; a failure resumes with an empty list,
     * which rebuildMovingStatus then ignores.
     */
    private suspend fun loadTrackPointPortion(unit: UnitModel, index: Long): List<TrackPoint> =
        suspendCoroutine { continuation ->
            viewModelScope.launch {
                getTrack(
                    unit.id,
                    index,
                    unit.toTrackSettings(application.applicationContext)
                ).collectLatest { trackPoints ->
                    loadTrackPointPortionSuspend(trackPoints, continuation)
                }
            }
        }

    /**
     * Same bridge for unit events; a failure yields an empty list, so the timeline is then built
     * without event groups.
     */
    private suspend fun loadUnitEvents(): List<UnitEvent> =
        suspendCoroutine { continuation ->
            viewModelScope.launch {
                getEventsOnTracks().collectLatest { events ->
                    loadUnitEventsSuspend(events, continuation)
                }
            }
        }

    /**
     * With no track points nothing is searched. Track point times are in seconds, which is
     * why the ms input is divided by 1000 below.
     */
    private suspend fun searchTrackPlaybackPoint(timeInMs: Long) {
        val lastPositionTime = trackPlayerParameters.tracksInfo.lastPosition?.timeMs
        val lastTrackPoint = trackPlayerParameters.trackPoints.lastOrNull() ?: return

        // When the time is in the final minute and the unit's last position is the last loaded
        // point, that point is used directly without a search.
        if (isAtTrackEnd(timeInMs) && lastPositionTime == lastTrackPoint.time) {
            withContext(Dispatchers.Main) {
                state.update { it.copy(trackPlaybackPoint = lastTrackPoint) }
            }
            return
        }

        // Truncates to the start of the minute in the server zone, e.g. 12:37:45.300 gives the
        // window 12:37:00 up to, but not including, 12:38:00.
        val calendar = Calendar.getInstance(trackPlayerParameters.serverTime.timeZone)
        calendar.timeInMillis = timeInMs
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        val minute = calendar.timeInMillis to calendar.timeInMillis + 60_000

        val minuteTrackPoints = trackPlayerParameters.trackPoints.filter {
            it.time >= minute.first / 1000 && it.time < minute.second / 1000
        }

        val timeInSec = timeInMs / 1000

        // Without points in this minute the last point before the time is taken,
        // otherwise the nearest one inside the minute
        val trackPoint = if (minuteTrackPoints.isEmpty()) {
            trackPlayerParameters.trackPoints.lastOrNull { it.time < timeInSec }
        } else {
            // Nearest by absolute seconds: for points at 12:37:10 and 12:37:50 and a time of
            // 12:37:45, the one at 12:37:50 wins (5 s against 35 s).
            minuteTrackPoints.minByOrNull { abs(it.time - timeInSec) }
        }

        // State updates are moved to Main because this runs from an IO coroutine started by
        // checkTrackPlaybackPoint.
        if (trackPoint != null) {
            val position = trackPoint.position
            if (position != null) {
                withContext(Dispatchers.Main) {
                    state.update {
                        it.copy(trackPlaybackPoint = trackPoint, speedColorInHex = formatSpeed(position))
                    }
                }
                return
            }

            // A point without a position is still shown, taking its colour from the latest earlier
            // point that has one; with no such point the colour is null.
            val previousTrackPoint = trackPlayerParameters.trackPoints.lastOrNull {
                it.time < trackPoint.time && it.position != null
            }
            val previousPosition = previousTrackPoint?.position
            val speedColor = if (previousPosition != null) formatSpeed(previousPosition) else null

            withContext(Dispatchers.Main) {
                state.update { it.copy(trackPlaybackPoint = trackPoint, speedColorInHex = speedColor) }
            }
        }
    }

    /**
     * Returns false only when the time lies strictly after the last loaded position and before the
     * unit's last position. lastPosition.timeMs is treated as seconds: it is multiplied by 1000
     * here and matched against track point seconds elsewhere. For example, loaded up to 1000 s
     * with the last position at 5000 s, a time of 2_000_000 ms gives false and 500_000 ms gives
     * true. It also returns true when either value is missing.
     */
    private fun isOutOfRange(time: Long): Boolean {
        val lastPosition = trackPlayerParameters.trackPoints
            .mapNotNull { it.position }
            .lastOrNull()

        val to = trackPlayerParameters.tracksInfo.lastPosition?.timeMs

        if (lastPosition != null && to != null) {
            if (time > lastPosition.time * 1000 && time < to * 1000) {
                return false
            }
        }
        return true
    }

    /**
     * Skipped while a TimeToMove is pending, because selectTrackPoint sets the playback point for
     * that seek.
     */
    private fun checkTrackPlaybackPoint(time: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            if (state.value.timeToMove == null) {
                searchTrackPlaybackPoint(time)
            }
        }
    }

    /**
     * Works on the hour holding the time, in the server zone. With no loaded points in it, the
     * index is looked up and a portion loaded from there. If the hour's last point is the last one
     * loaded, the portion after it is fetched. Otherwise nothing is loaded when the next point's
     * indexId lies in the same block of 1000 as the hour's last point, and a portion is loaded
     * from the next point when it does not.
     */
    private suspend fun checkMovingStatusLoading(timeInMs: Long) {
        withContext(Dispatchers.IO) {
            val calendar = Calendar.getInstance(trackPlayerParameters.serverTime.timeZone)
            calendar.timeInMillis = timeInMs
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)

            val hour = calendar.timeInMillis to calendar.timeInMillis + 3_600_000

            val trackPoints = trackPlayerParameters.trackPoints
            val hourTrackPoints = trackPoints.filter {
                it.time >= hour.first / 1000 && it.time < hour.second / 1000
            }

            if (hourTrackPoints.isEmpty()) {
                val index = loadTrackPointIndex(timeInMs)
                val portion = loadTrackPointPortion(trackPlayerParameters.unitModel, index)
                rebuildMovingStatus(portion)
                return@withContext
            }

            val lastHourTrackPoint = hourTrackPoints.last()
            // indexOf relies on equality, so the first equal point in the list decides the next
            // index.
            val nextIndex = 1 + trackPlayerParameters.trackPoints.indexOf(lastHourTrackPoint)
            val nextTrackPoint = trackPlayerParameters.trackPoints.getOrNull(nextIndex)

            if (nextTrackPoint == null) {
                val portion = loadTrackPointPortion(
                    trackPlayerParameters.unitModel,
                    trackPoints.last().indexId + 1L
                )
                rebuildMovingStatus(portion)
                return@withContext
            }

            // Points are loaded in portions of 1000
            val portionStart = lastHourTrackPoint.indexId / 1000 * 1000
            val portionEnd = 1000 + portionStart
            val nextTrackPointIndex = nextTrackPoint.indexId
            if (portionStart <= nextTrackPointIndex && nextTrackPointIndex < portionEnd) {
                return@withContext
            }

            val portion = loadTrackPointPortion(trackPlayerParameters.unitModel, nextTrackPoint.indexId)
            rebuildMovingStatus(portion)
        }
    }

    /**
     * An empty portion changes nothing. Otherwise the rebuilding flag shows for at least 500 ms on
     * Main, and the portion's first and last times are looked up in the loaded points. When both
     * are found, the portion counts as already loaded, and only the out-of-range flag is
     * refreshed. Otherwise the portion is merged, the elements are rebuilt at the current zoom,
     * and the playback point is searched again.
     */
    private suspend fun rebuildMovingStatus(trackPoints: List<TrackPoint>) {
        if (trackPoints.isEmpty()) {
            return
        }
        withContext(Dispatchers.Main) {
            state.update { it.copy(movingStatusRebuilding = true) }
            delay(500L)

            val loadedTrackPoints = trackPlayerParameters.trackPoints
            val firstLoaded = loadedTrackPoints.firstOrNull { it.time == trackPoints.first().time }
            if (firstLoaded != null) {
                val lastLoaded = loadedTrackPoints.firstOrNull { it.time == trackPoints.last().time }
                if (lastLoaded != null) {
                    state.update {
                        it.copy(
                            trackPlaybackOutOfRange = isOutOfRange(state.value.trackPlaybackTimeInMs),
                            movingStatusRebuilding = false
                        )
                    }
                    return@withContext
                }
            }

            // Merging has to come before buildTimelineElements, which reads the merged list for
            // moving statuses.
            trackPlayerParameters.mergeTrackPoints(trackPoints)
            val timelineElements = buildTimelineElements(state.value.zoom)
            state.update {
                it.copy(
                    timelineElements = timelineElements,
                    trackPlaybackOutOfRange = isOutOfRange(state.value.trackPlaybackTimeInMs),
                    movingStatusRebuilding = false
                )
            }
            checkTrackPlaybackPoint(state.value.trackPlaybackTimeInMs)
        }
    }

    /**
     * Each queued job works on a whole hour, so jobs are queued per hour key. The largest
     * day-and-hour part is 366 * 24 + 23 = 8807, which is below 10_000, so keys of different years
     * never collide. For example, day 45 and hour 13 add 45 * 24 + 13 = 1093 to year * 10_000.
     */
    private fun addMovingStatusLoadingTask(timeInMs: Long) {
        val calendar = Calendar.getInstance(trackPlayerParameters.serverTime.timeZone).also {
            it.timeInMillis = timeInMs
        }

        val hour = calendar.get(Calendar.YEAR) * 10_000 +
                calendar.get(Calendar.DAY_OF_YEAR) * 24 + calendar.get(Calendar.HOUR_OF_DAY)

        val lastHour = lastHour

        // The hour is compared together with its year and day, so a jump to the same hour on
        // another day enqueues a job. lastHour is set before the job is sent, so repeated seeks within an hour queue
        // one job.
        if (lastHour == null || hour != lastHour) {
            this@TrackPlayerViewModel.lastHour = hour

            viewModelScope.launch {
                playerChannel?.send {
                    // The time goes through the job in whole seconds, so milliseconds are dropped
                    // before checkMovingStatusLoading multiplies it back.
                    movingStatusLoadingTask(timeInMs / 1000)
                }
            }
        }
    }

    /**
     * Playback stops and the saved scroll offset is dropped even at the top zoom level. Below it,
     * the next entry is taken by ordinal and reported to analytics, the width and elements are
     * rebuilt for it, and any pending event move is cleared, because its dp offsets belong to the
     * old zoom.
     */
    private fun scaleUp() {
        if (stateFlow.value.trackPlaybackStarted) {
            stopPlayback()
        }

        timelineScrollIndex = null

        val zoom = state.value.zoom

        if (zoom < PlaybackSpeed.last()) {
            state.update { it.copy(zooming = true) }

            val zooms = PlaybackSpeed.entries.toTypedArray()
            val nextZoom = zooms[zooms.indexOf(zoom) + 1]

            trackTimelineScale(nextZoom)

            state.update {
                it.copy(
                    zoom = nextZoom,
                    timelineWidthInDp = durationMinutes * nextZoom.multiplier,
                    timelineElements = buildTimelineElements(nextZoom),
                    trackEventToMove = null
                )
            }
        }
    }

    /**
     * Mirror of scaleUp that steps to the previous entry and does nothing past the first one.
     */
    private fun scaleDown() {
        if (stateFlow.value.trackPlaybackStarted) {
            stopPlayback()
        }

        timelineScrollIndex = null

        val zoom = state.value.zoom

        if (zoom > PlaybackSpeed.first()) {
            state.update { it.copy(zooming = true) }

            val zooms = PlaybackSpeed.entries.toTypedArray()
            val nextZoom = zooms[zooms.indexOf(zoom) - 1]

            trackTimelineScale(nextZoom)

            state.update {
                it.copy(
                    zoom = nextZoom,
                    timelineWidthInDp = durationMinutes * nextZoom.multiplier,
                    timelineElements = buildTimelineElements(nextZoom),
                    trackEventToMove = null
                )
            }
        }
    }

    /**
     * Ignored during playback. Offsets are made absolute by adding elementIndex times a full hour
     * width, and the first group strictly after the current position wins. Example: with
     * multiplier 2 (120 dp an hour), position element 1 offset 30 is 150; a group in element 2 at
     * 10 is 250 and qualifies. The FORWARD analytics event is sent even when nothing is found.
     */
    private fun moveToNextTrackEvent() {
        if (stateFlow.value.trackPlaybackStarted) {
            return
        }
        val widthInDp = state.value.zoom.multiplier * 60

        for ((elementIndex, element) in state.value.timelineElements.withIndex()) {
            val eventGroup = element.elements.firstOrNull {
                it.offsetInDp + elementIndex * widthInDp >
                        state.value.timeOffsetInDp + state.value.timelineElementIndex * widthInDp
            } ?: continue

            state.update { it.copy(trackEventToMove = TrackEventToMove(elementIndex, eventGroup)) }
            break
        }

        postAnalyticsEvent("track_playback_menu", "type", "FORWARD")
    }

    /**
     * Walks elements and their groups from the end and takes the first group strictly before the
     * current absolute position, using the same hour-width arithmetic as moveToNextTrackEvent.
     */
    private fun moveToPreviousTrackEvent() {
        if (stateFlow.value.trackPlaybackStarted) {
            return
        }
        val widthInDp = state.value.zoom.multiplier * 60
        val timelineElements = state.value.timelineElements

        elements@ for (elementIndex in timelineElements.indices.reversed()) {
            val eventGroups = timelineElements[elementIndex].elements
            for (groupIndex in eventGroups.indices.reversed()) {
                val eventGroup = eventGroups[groupIndex]
                if (eventGroup.offsetInDp + elementIndex * widthInDp <
                    state.value.timeOffsetInDp + state.value.timelineElementIndex * widthInDp
                ) {
                    state.update {
                        it.copy(trackEventToMove = TrackEventToMove(elementIndex, eventGroup))
                    }
                    break@elements
                }
            }
        }

        postAnalyticsEvent("track_playback_menu", "type", "BACKWARD")
    }

    /**
     * At the track end playback does not start: only the restart flag is raised and no analytics
     * is sent. Otherwise the tick delay is computed from the current speed and zoom.
     */
    private fun startPlayback() {
        if (isAtTrackEnd(state.value.trackPlaybackTimeInMs)) {
            state.update { it.copy(trackPlaybackRestart = true) }
            return
        }

        state.update {
            it.copy(
                trackPlaybackStarted = true,
                trackPlaybackRestart = false,
                trackPlaybackDurationInMs = calculatePlaybackDelay(state.value.trackPlaybackSpeed)
            )
        }

        postAnalyticsEvent("track_playback_menu", "type", "START")
    }

    /**
     * Posts STOP on every call, including internal ones from seeking and zooming.
     */
    private fun stopPlayback() {
        state.update { it.copy(trackPlaybackStarted = false) }

        postAnalyticsEvent("track_playback_menu", "type", "STOP")
    }

    /**
     * The analytics value is the enum name lowercased with Locale.ROOT, so it does not depend on
     * the device language.
     */
    private fun setPlaybackSpeed(trackPlaybackSpeed: TimelineZoom) {
        state.update {
            it.copy(
                trackPlaybackSpeed = trackPlaybackSpeed,
                trackPlaybackDurationInMs = calculatePlaybackDelay(trackPlaybackSpeed)
            )
        }

        postAnalyticsEvent(
            "track_playback_speed",
            "speed",
            trackPlaybackSpeed.name.lowercase(Locale.ROOT)
        )
    }

    /**
     * Steps to the next TimelineZoom entry and recomputes the delay; at the last entry the speed
     * stays, but the counter event is still posted.
     */
    private fun increaseSpeed() {
        val playbackSpeeds = TimelineZoom.entries
        val index = playbackSpeeds.indexOf(state.value.trackPlaybackSpeed)
        if (index < playbackSpeeds.lastIndex) {
            val speed = playbackSpeeds[index + 1]
            state.update {
                it.copy(trackPlaybackSpeed = speed, trackPlaybackDurationInMs = calculatePlaybackDelay(speed))
            }
        }
        postAnalyticsEvent("trackstimeline_speed_counter")
    }

    /**
     * Steps to the previous entry, stopping at the first, and posts the counter event in every
     * case.
     */
    private fun decreaseSpeed() {
        val playbackSpeeds = TimelineZoom.entries
        val index = playbackSpeeds.indexOf(state.value.trackPlaybackSpeed)
        if (index > 0) {
            val speed = playbackSpeeds[index - 1]
            state.update {
                it.copy(trackPlaybackSpeed = speed, trackPlaybackDurationInMs = calculatePlaybackDelay(speed))
            }
        }
        postAnalyticsEvent("trackstimeline_speed_counter")
    }

    /**
     * The delay per playback step is the step width divided by the dp travelled per second, in ms.
     * Example: multiplier 4, factor 100, step 2 dp gives 4 / 60 ≈ 0.0667 dp/s, times 100 ≈ 6.67
     * dp/s, and 2 / 6.67 * 1000 = 300 ms. The result is truncated to Int.
     */
    private fun calculatePlaybackDelay(speed: TimelineZoom): Int {
        val dpPerSecond = state.value.zoom.multiplier / 60.0f
        val dpPerTick = speed.factor * dpPerSecond
        return (state.value.playbackStepInDp / dpPerTick * 1000).toInt()
    }

    private fun clearTrackEventToMove() {
        if (state.value.trackEventToMove != null) {
            state.update { it.copy(trackEventToMove = null) }
        }
    }

    /**
     * Resolves a pending TimeToMove to the point whose seconds equal the target exactly, e.g.
     * 90_500 ms matches time 90. With no match the playback point becomes null; timeToMove is
     * cleared either way.
     */
    private fun selectTrackPoint() {
        val timeToMove = state.value.timeToMove ?: return
        val trackPoint = trackPlayerParameters.trackPoints.firstOrNull {
            it.time == timeToMove.timeInMs / 1000
        }

        state.update { it.copy(timeToMove = null, trackPlaybackPoint = trackPoint) }
    }

    /**
     * Indexes outside the lists are ignored through getOrNull. A valid group becomes both the move
     * target and the list of unit events to show.
     */
    private fun selectEvent(
        timelineElementIndex: Int,
        trackEventElementIndex: Int
    ) {
        val eventGroup = state.value.timelineElements.getOrNull(timelineElementIndex)
            ?.elements
            ?.getOrNull(trackEventElementIndex)
            ?: return

        val trackEventToMove = TrackEventToMove(timelineElementIndex, eventGroup)
        state.update {
            it.copy(
                trackEventToMove = trackEventToMove,
                unitEventsToShow = eventGroup.events.map { trackEvent -> trackEvent.unitEvent }
            )
        }
    }

    /**
     * Ignored while scroll is locked or before the elements exist. The offset is converted as dp *
     * 60 / multiplier in Int, then times 1000, so it truncates to whole seconds: 150 dp at
     * multiplier 4 is 2250 s, and 1 dp at multiplier 8 is 7 s. After the state update, playback
     * stops at the end, an hourly job is queued and the point search starts.
     */
    private fun seekToPoint(
        timelineElementIndex: Int,
        timeOffsetInDp: Int
    ) {
        if (state.value.scrollLocked) {
            return
        }
        val timelineElements = state.value.timelineElements
        if (timelineElements.isEmpty()) {
            return
        }

        val zoom = state.value.zoom
        val timelineElement = timelineElements[timelineElementIndex]
        val timeOffsetInMs = timeOffsetInDp * 60 / zoom.multiplier * 1000L
        val timeInMs = timelineElement.timeInMs + timeOffsetInMs
        val playbackStarted = state.value.trackPlaybackStarted
        val atTrackStart = isSameSecondAsStart(timeInMs)
        val atTrackEnd = isAtTrackEnd(timeInMs)

        state.update {
            it.copy(
                timelineElementIndex = timelineElementIndex,
                timeOffsetInDp = timeOffsetInDp,
                timeOffsetInMs = timeOffsetInMs,
                trackPlaybackTimeInMs = timeInMs,
                formattedTrackPlaybackTime = formatTrackPlaybackTime(timeInMs),
                timelineStart = atTrackStart,
                timelineEnd = atTrackEnd,
                trackPlaybackOutOfRange = isOutOfRange(timeInMs)
            )
        }

        if (playbackStarted && atTrackEnd) {
            stopPlayback()
        }
        addMovingStatusLoadingTask(timeInMs)
        checkTrackPlaybackPoint(timeInMs)
    }

    /**
     * Only the first and last elements take part. While scrolling, the offset is saved; when
     * scrolling ends at the same offset, the indicator for that edge shows and is hidden 500 ms
     * later. The left one also needs offset 0 at index 0. Scrolling over any other element clears
     * the saved offset.
     */
    private fun showTimelineScrollIndicator(show: Boolean, index: Int, offset: Int) {
        val lastIndex = state.value.timelineElements.lastIndex
        if (index != 0 && index != lastIndex) {
            timelineScrollIndex = null
            return
        }
        if (show) {
            timelineScrollIndex = offset
            return
        }
        val savedOffset = timelineScrollIndex ?: return

        if (index == 0 && offset == 0 && savedOffset == offset) {
            state.update { it.copy(leftScrollIndicatorVisible = true) }
            viewModelScope.launch(Dispatchers.Default) {
                delay(500L)
                withContext(Dispatchers.Main) {
                    showTimelineScrollIndicatorSuspend1()
                }
            }
            return
        }

        if (index == lastIndex && savedOffset == offset) {
            state.update { it.copy(rightScrollIndicatorVisible = true) }
            viewModelScope.launch(Dispatchers.Default) {
                delay(500L)
                withContext(Dispatchers.Main) {
                    showTimelineScrollIndicatorSuspend2()
                }
            }
        }
    }

    private fun trackTimelineScale(scale: PlaybackSpeed) {
        postAnalyticsEvent("track_timeline_scale", "scale", scale.name)
    }

    /**
     * True only when the time falls in the same minute as alignedToInMs, in the server zone, and
     * not before it. With an end of 14:00:00.000, 14:00:30 is true, while 13:59:59 and 14:01:00
     * are false.
     */
    private fun isAtTrackEnd(timeInMs: Long): Boolean {
        val unitCalendar = Calendar.getInstance(trackPlayerParameters.serverTime.timeZone).also {
            it.timeInMillis = timeInMs
        }
        val nowCalendar = Calendar.getInstance(trackPlayerParameters.serverTime.timeZone).also {
            it.timeInMillis = trackPlayerParameters.alignedToInMs
        }

        return unitCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR) &&
                unitCalendar.get(Calendar.MONTH) == nowCalendar.get(Calendar.MONTH) &&
                unitCalendar.get(Calendar.DAY_OF_MONTH) == nowCalendar.get(Calendar.DAY_OF_MONTH) &&

                unitCalendar.get(Calendar.HOUR_OF_DAY) == nowCalendar.get(Calendar.HOUR_OF_DAY) &&
                unitCalendar.get(Calendar.MINUTE) == nowCalendar.get(Calendar.MINUTE) &&

                unitCalendar.timeInMillis >= nowCalendar.timeInMillis
    }

    /**
     * Both calendars use the device default zone and compare fields down to the second, so a time
     * 999 ms after the aligned start still counts as the start.
     */
    private fun isSameSecondAsStart(timeInMs: Long): Boolean {
        val unitCalendar = Calendar.getInstance().also { it.timeInMillis = timeInMs }
        val nowCalendar = Calendar.getInstance().also {
            it.timeInMillis = trackPlayerParameters.alignedFromInMs
        }

        return unitCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR) &&
                unitCalendar.get(Calendar.MONTH) == nowCalendar.get(Calendar.MONTH) &&
                unitCalendar.get(Calendar.DAY_OF_MONTH) == nowCalendar.get(Calendar.DAY_OF_MONTH) &&

                unitCalendar.get(Calendar.HOUR_OF_DAY) == nowCalendar.get(Calendar.HOUR_OF_DAY) &&
                unitCalendar.get(Calendar.MINUTE) == nowCalendar.get(Calendar.MINUTE) &&
                unitCalendar.get(Calendar.SECOND) == nowCalendar.get(Calendar.SECOND)
    }

    /**
     * Hour and minute in the server zone with the default locale; used for scale labels.
     */
    private fun formatTime(timeInMs: Long): String {
        return SimpleDateFormat("HH:mm", Locale.getDefault())
            .also { it.timeZone = trackPlayerParameters.serverTime.timeZone }
            .format(Date(timeInMs))
    }

    /**
     * Returns the time text and an optional date text: the date uses "MMM dd" when both bounds are
     * in the same year on different days, "yyyy MMM dd" across years, and is null for a single
     * day. A time in the final minute is shown as alignedToInMs itself, e.g. 14:00:30 shows as
     * 14:00 for an end of 14:00. The 12- or 24-hour pattern follows the device setting.
     */
    private fun formatTrackPlaybackTime(timeInMs: Long): Pair<String, String?> {
        val fromCalendar = Calendar.getInstance(trackPlayerParameters.serverTime.timeZone)
        fromCalendar.timeInMillis = trackPlayerParameters.startTimeInMs
        val toCalendar = Calendar.getInstance(trackPlayerParameters.serverTime.timeZone)
        toCalendar.timeInMillis = trackPlayerParameters.endTimeInMs

        val timePattern = if (DateFormat.is24HourFormat(application.applicationContext)) {
            "HH:mm"
        } else {
            "hh:mm a"
        }

        // The date is shown only when the interval spans several days
        val datePattern = if (fromCalendar.get(Calendar.YEAR) == toCalendar.get(Calendar.YEAR) &&
            fromCalendar.get(Calendar.DAY_OF_YEAR) != toCalendar.get(Calendar.DAY_OF_YEAR)
        ) {
            "MMM dd"
        } else if (fromCalendar.get(Calendar.YEAR) != toCalendar.get(Calendar.YEAR)) {
            "yyyy MMM dd"
        } else {
            null
        }

        var time = timeInMs
        if (isAtTrackEnd(time)) {
            time = trackPlayerParameters.alignedToInMs
        }

        val timeFormat = SimpleDateFormat(timePattern, Locale.getDefault())
        timeFormat.timeZone = trackPlayerParameters.serverTime.timeZone
        val timeText = timeFormat.format(Date(time))

        var dateText: String? = null
        if (datePattern != null) {
            val dateFormat = SimpleDateFormat(datePattern, Locale.getDefault())
            dateFormat.timeZone = trackPlayerParameters.serverTime.timeZone
            dateText = dateFormat.format(Date(time))
        }
        return timeText to dateText
    }

    /**
     * Colour text comes from looking up the position's speed in the track speed colour mappings.
     */
    private fun formatSpeed(position: Position): String {
        return findSpeedColorInHex(trackPlayerParameters.trackSpeedColorMappings, position.speed)
    }

    /**
     * toInt truncates toward zero, so any point with both coordinates strictly between -1 and 1
     * counts, e.g. (0.5, -0.9). The result is used as the privateMode flag of moving statuses.
     */
    private fun isZeroPosition(position: Position): Boolean {
        val lat = position.latitude.toInt()
        val lon = position.longitude.toInt()
        return lat == 0 && lon == 0
    }

    /**
     * Minute and hour fields here are read in the device default zone. Example: aligned 08:20 to
     * 11:10 gives elements of 40, 60, 60 and 10 minutes, with widths equal to minutes times the
     * multiplier. A span inside one hour, such as 08:20 to 08:50, gives a single 30-minute
     * element. An element is marked last when its end minute equals the aligned end minute.
     */
    private fun buildTimelineElements(zoom: PlaybackSpeed): List<TimelineElementUiModel> {
        val startCalendar = Calendar.getInstance()
        startCalendar.timeInMillis = trackPlayerParameters.alignedFromInMs
        val endCalendar = Calendar.getInstance()
        endCalendar.timeInMillis = trackPlayerParameters.alignedToInMs
        val endMs = endCalendar.timeInMillis

        val timelineElements = ArrayList<TimelineElementUiModel>()
        var previousElement: TimelineElementUiModel? = null
        val unit = TimeUnit.MILLISECONDS

        // One element per hour, the first and the last ones may be shorter
        while (unit.toMinutes(startCalendar.timeInMillis) < unit.toMinutes(endMs)) {
            val minutes = if (startCalendar.get(Calendar.MINUTE) != 0 && previousElement == null) {
                if (startCalendar.get(Calendar.YEAR) == endCalendar.get(Calendar.YEAR) &&
                    startCalendar.get(Calendar.MONTH) == endCalendar.get(Calendar.MONTH) &&
                    startCalendar.get(Calendar.DAY_OF_MONTH) == endCalendar.get(Calendar.DAY_OF_MONTH) &&
                    startCalendar.get(Calendar.HOUR_OF_DAY) == endCalendar.get(Calendar.HOUR_OF_DAY)
                ) {
                    endCalendar.get(Calendar.MINUTE) - startCalendar.get(Calendar.MINUTE)
                } else {
                    60 - startCalendar.get(Calendar.MINUTE)
                }
            } else {
                val minutesLeft = unit.toMinutes(endMs) - unit.toMinutes(startCalendar.timeInMillis)
                if (minutesLeft < 60L) minutesLeft.toInt() else 60
            }

            val elementEndMs = startCalendar.timeInMillis + 60000 * minutes
            val element = TimelineElementUiModel(
                minutes * zoom.multiplier,
                startCalendar.timeInMillis,
                elementEndMs,
                previousElement == null,
                unit.toMinutes(elementEndMs) == unit.toMinutes(endMs)
            )
            // Event groups need the previous element so that events at the start of an hour can
            // join its last group.
            element.timeScaleMarks.addAll(buildScaleMarks(zoom, element))
            element.elements.addAll(
                buildUnitEventGroups(zoom, startCalendar.timeInMillis, elementEndMs, previousElement)
            )
            element.movingStatusElements.addAll(
                buildMovingStatuses(zoom, startCalendar.timeInMillis, elementEndMs)
            )
            timelineElements.add(element)
            startCalendar.add(Calendar.MINUTE, minutes)
            previousElement = element
        }
        return timelineElements
    }

    /**
     * For a shortened first element, minutes count from the top of its hour, so the label is
     * nextTimeInMs minus one hour plus the minute, and the position moves left by the missing
     * width. Example: multiplier 2, element 08:20 to 09:00 (80 of 120 dp): minute 30 gives label
     * 08:30 at 60 - 20 - 40 = 0 dp, while minute 0 lands at -60 and is filtered out later. Labels
     * sit 20 dp left of their minute.
     */
    private fun createTimeMark(
        zoom: PlaybackSpeed,
        element: TimelineElementUiModel,
        minute: Int
    ): TimeScaleMarkUiModel {
        val widthInDp = zoom.multiplier * 60
        // A shortened first element is aligned to the end of its hour
        val label = if (element.first && element.widthInDp < widthInDp) {
            formatTime(element.nextTimeInMs - 3600000 + 60000 * minute)
        } else {
            formatTime(element.timeInMs + 60000 * minute)
        }
        val position = if (element.first && element.widthInDp < widthInDp) {
            minute * zoom.multiplier - 20 - (widthInDp - element.widthInDp)
        } else {
            minute * zoom.multiplier - 20
        }
        return TimeScaleMarkUiModel(label, position.toFloat())
    }

    /**
     * Same positioning as createTimeMark, without a label and without the 20 dp shift.
     */
    private fun createTick(
        zoom: PlaybackSpeed,
        element: TimelineElementUiModel,
        minute: Float
    ): TimeScaleMarkUiModel {
        val widthInDp = zoom.multiplier * 60
        val position = if (element.first && element.widthInDp < widthInDp) {
            minute * zoom.multiplier - (widthInDp - element.widthInDp)
        } else {
            minute * zoom.multiplier
        }
        return TimeScaleMarkUiModel(null, position)
    }

    /**
     * Each zoom level adds labelled marks at a fixed minute step (60, 30, 15, 10, then 5 from X1
     * to X16) with an unlabelled tick halfway between them. Marks are then trimmed to the element.
     */
    private fun buildScaleMarks(
        zoom: PlaybackSpeed,
        element: TimelineElementUiModel
    ): List<TimeScaleMarkUiModel> {
        val scaleMarks = ArrayList<TimeScaleMarkUiModel>()
        when (zoom) {
            PlaybackSpeed.X1 -> {
                scaleMarks.add(createTimeMark(zoom, element, 0))
                scaleMarks.add(createTick(zoom, element, 30.0f))
            }

            PlaybackSpeed.X2 -> {
                scaleMarks.add(createTimeMark(zoom, element, 0))
                scaleMarks.add(createTick(zoom, element, 15.0f))
                scaleMarks.add(createTimeMark(zoom, element, 30))
                scaleMarks.add(createTick(zoom, element, 45.0f))
            }

            PlaybackSpeed.X4 -> {
                scaleMarks.add(createTimeMark(zoom, element, 0))
                scaleMarks.add(createTick(zoom, element, 7.5f))
                scaleMarks.add(createTimeMark(zoom, element, 15))
                scaleMarks.add(createTick(zoom, element, 22.5f))
                scaleMarks.add(createTimeMark(zoom, element, 30))
                scaleMarks.add(createTick(zoom, element, 37.5f))
                scaleMarks.add(createTimeMark(zoom, element, 45))
                scaleMarks.add(createTick(zoom, element, 52.5f))
            }

            PlaybackSpeed.X8 -> {
                scaleMarks.add(createTimeMark(zoom, element, 0))
                scaleMarks.add(createTick(zoom, element, 5.0f))
                scaleMarks.add(createTimeMark(zoom, element, 10))
                scaleMarks.add(createTick(zoom, element, 15.0f))
                scaleMarks.add(createTimeMark(zoom, element, 20))
                scaleMarks.add(createTick(zoom, element, 25.0f))
                scaleMarks.add(createTimeMark(zoom, element, 30))
                scaleMarks.add(createTick(zoom, element, 35.0f))
                scaleMarks.add(createTimeMark(zoom, element, 40))
                scaleMarks.add(createTick(zoom, element, 45.0f))
                scaleMarks.add(createTimeMark(zoom, element, 50))
                scaleMarks.add(createTick(zoom, element, 55.0f))
            }

            PlaybackSpeed.X16 -> {
                scaleMarks.add(createTimeMark(zoom, element, 0))
                scaleMarks.add(createTick(zoom, element, 2.5f))
                scaleMarks.add(createTimeMark(zoom, element, 5))
                scaleMarks.add(createTick(zoom, element, 7.5f))
                scaleMarks.add(createTimeMark(zoom, element, 10))
                scaleMarks.add(createTick(zoom, element, 12.5f))
                scaleMarks.add(createTimeMark(zoom, element, 15))
                scaleMarks.add(createTick(zoom, element, 17.5f))
                scaleMarks.add(createTimeMark(zoom, element, 20))
                scaleMarks.add(createTick(zoom, element, 22.5f))
                scaleMarks.add(createTimeMark(zoom, element, 25))
                scaleMarks.add(createTick(zoom, element, 27.5f))
                scaleMarks.add(createTimeMark(zoom, element, 30))
                scaleMarks.add(createTick(zoom, element, 32.5f))
                scaleMarks.add(createTimeMark(zoom, element, 35))
                scaleMarks.add(createTick(zoom, element, 37.5f))
                scaleMarks.add(createTimeMark(zoom, element, 40))
                scaleMarks.add(createTick(zoom, element, 42.5f))
                scaleMarks.add(createTimeMark(zoom, element, 45))
                scaleMarks.add(createTick(zoom, element, 47.5f))
                scaleMarks.add(createTimeMark(zoom, element, 50))
                scaleMarks.add(createTick(zoom, element, 52.5f))
                scaleMarks.add(createTimeMark(zoom, element, 55))
                scaleMarks.add(createTick(zoom, element, 57.5f))
            }
        }

        val widthInDp = zoom.multiplier * 60
        // A shortened first element keeps only marks at non-negative offsets; when it is also the
        // last element it returns here, before the last-element rules.
        if (element.first && element.widthInDp < widthInDp) {
            return scaleMarks.filterNot { it.offsetInDp < 0.0f }
        }
        // A full-width last element gets a closing label for its end time at width - 20, but only
        // when the aligned end does not pass endTimeInMs.
        if (element.last && element.widthInDp == widthInDp) {
            if (trackPlayerParameters.alignedToInMs <= trackPlayerParameters.endTimeInMs) {
                scaleMarks.add(TimeScaleMarkUiModel(formatTime(element.nextTimeInMs), (widthInDp - 20).toFloat()))
                return scaleMarks
            }
        }
        if (element.last && element.widthInDp < widthInDp) {
            // Drops marks whose offset plus 40 dp passes the width. Example: a 10-minute last
            // element at multiplier 2 is 20 dp wide; the minute-0 label at -20 stays (-20 + 40 =
            // 20), and the minute-30 tick at 60 is dropped.
            return scaleMarks.filterNot { it.offsetInDp + 40 > element.widthInDp }
        }
        return scaleMarks
    }

    /**
     * Events are placed by their start time only; those without a start or without a known marker
     * are skipped. Offsets are truncated dp from the element start. A group grows while a new
     * event is less than 32 dp from the group's own offset, which is its first event's position,
     * not its latest. Example: multiplier 2, events at 0, 10 and 20 minutes sit at 0, 20 and 40
     * dp, so the first two share a group and the third opens one at 40.
     */
    private fun buildUnitEventGroups(
        playbackSpeed: PlaybackSpeed,
        from: Long,
        to: Long,
        timelineElementUiModel: TimelineElementUiModel?
    ): List<TrackEventGroupElement> {
        val unitEventGroups = mutableListOf<TrackEventGroupElement>()

        val pixelPerMs = playbackSpeed.multiplier / 60_000f

        val trackEventsToShow = trackPlayerParameters.unitEvents
            .filter { event ->
                val eventTimeMs = event.from?.timeMs
                // The start bound is inclusive and the end bound strict, so an event exactly at an
                // element boundary is shown in the element that starts there.
                eventTimeMs != null && eventTimeMs >= from && eventTimeMs < to
            }

        for (event in trackEventsToShow) {
            val eventTimeMs = event.from?.timeMs
            val trackEventMarker = TrackEventMarker.findByState(event.type)
            val trackEventTrigger = getEventCategory(event)

            if (eventTimeMs == null || trackEventMarker == null) {
                continue
            }

            val timeOffsetInDp = ((eventTimeMs - from) * pixelPerMs).toInt()

            val trackEvent = TrackEventUiModel(event, trackEventMarker, trackEventTrigger)

            // Events near the start join the last group of the previous element
            if (timelineElementUiModel != null &&
                timelineElementUiModel.elements.isNotEmpty() &&
                unitEventGroups.isEmpty()
            ) {
                val lastUnitEventGroup = timelineElementUiModel.elements.last()
                if (timelineElementUiModel.widthInDp - lastUnitEventGroup.offsetInDp + timeOffsetInDp < 32) {
                    lastUnitEventGroup.events.add(trackEvent)
                    continue
                }
                unitEventGroups += TrackEventGroupElement(timeOffsetInDp).apply {
                    events.add(trackEvent)
                }
                continue
            }

            if (unitEventGroups.isEmpty()) {
                unitEventGroups += TrackEventGroupElement(timeOffsetInDp).apply {
                    events.add(trackEvent)
                }
                continue
            }

            val lastUnitEventGroup = unitEventGroups.last()

            if (timeOffsetInDp - lastUnitEventGroup.offsetInDp < 32) {
                lastUnitEventGroup.events.add(trackEvent)
                continue
            }
            unitEventGroups += TrackEventGroupElement(timeOffsetInDp).apply {
                events.add(trackEvent)
            }
        }

        return unitEventGroups
    }

    /**
     * Positions are matched to the element in whole seconds. Widths use the full hour width even
     * for shortened elements. A maxGapSec of 0 turns gap marking off.
     */
    private fun buildMovingStatuses(
        zoom: PlaybackSpeed,
        fromMs: Long,
        toMs: Long
    ): List<MovingStatusElementUiModel> {
        val widthInDp = zoom.multiplier * 60
        val dpPerMs = zoom.multiplier / 60000.0f
        val movingStatuses = ArrayList<MovingStatusElementUiModel>()

        val positions = trackPlayerParameters.trackPoints.mapNotNull { it.position }
        val positionsInRange = positions.filter {
            it.time >= fromMs / 1000 && it.time < toMs / 1000
        }

        // With no position inside the element, one full-width status is built from the nearest
        // positions on both sides. It is only built when the element is not at either aligned
        // bound and both neighbours exist; otherwise the list stays empty.
        if (positionsInRange.isEmpty()) {
            val previousPosition = if (trackPlayerParameters.alignedFromInMs != fromMs) {
                positions.lastOrNull { it.time < fromMs / 1000 }
            } else {
                null
            }
            val nextPosition = if (trackPlayerParameters.alignedToInMs != toMs) {
                positions.firstOrNull { it.time > toMs / 1000 }
            } else {
                null
            }
            if (previousPosition != null && nextPosition != null) {
                // A gap is an interval between points longer than the allowed one
                val hasGap = trackPlayerParameters.maxGapSec != 0 &&
                        nextPosition.time - previousPosition.time > trackPlayerParameters.maxGapSec
                movingStatuses.add(
                    MovingStatusElementUiModel(
                        0.0f,
                        widthInDp.toFloat(),
                        hasGap,
                        isZeroPosition(previousPosition),
                        formatSpeed(previousPosition),
                        false
                    )
                )
            }
            return movingStatuses
        }

        // Seeds a zero-width status at offset 0 for the stretch before the first position in
        // range, styled from the preceding position. When this element holds the very first
        // position, that position styles the seed and no gap is marked.
        if (positionsInRange.first() != positions.first()) {
            val firstPosition = positionsInRange.first()
            val previousPosition = positions.getOrNull(positions.indexOf(firstPosition) - 1)
            if (previousPosition != null) {
                val hasGap = trackPlayerParameters.maxGapSec != 0 &&
                        firstPosition.time - previousPosition.time > trackPlayerParameters.maxGapSec
                movingStatuses.add(
                    MovingStatusElementUiModel(
                        0.0f,
                        0.0f,
                        hasGap,
                        isZeroPosition(previousPosition),
                        formatSpeed(previousPosition),
                        false
                    )
                )
            }
        } else {
            val firstPosition = positions.first()
            movingStatuses.add(
                MovingStatusElementUiModel(
                    0.0f,
                    0.0f,
                    false,
                    isZeroPosition(firstPosition),
                    formatSpeed(firstPosition),
                    false
                )
            )
        }

        // Each position first stretches the latest status up to its own start, then opens a new
        // one if needed, so a status ends where the next starts. Example: multiplier 2 and a
        // position 10 minutes after fromMs gives start 20 dp.
        positionsInRange.forEachIndexed { index, position ->
            val start = (position.time * 1000 - fromMs) * dpPerMs
            val lastStatus = movingStatuses.last()
            lastStatus.widthInDp = start - lastStatus.offsetInDp

            val nextPosition = positionsInRange.getOrNull(index + 1)
            val hasGap = if (nextPosition != null) {
                trackPlayerParameters.maxGapSec != 0 &&
                        nextPosition.time - position.time > trackPlayerParameters.maxGapSec
            } else {
                false
            }
            val zeroPosition = isZeroPosition(position)
            val color = formatSpeed(position)

            // A new status starts only when its look changes
            if (nextPosition == null ||
                hasGap != lastStatus.maxIntervalExceeded ||
                zeroPosition != lastStatus.privateMode ||
                color != lastStatus.colorInHex
            ) {
                movingStatuses.add(
                    MovingStatusElementUiModel(start, 0.0f, hasGap, zeroPosition, color, false)
                )
            }
        }

        // When more positions follow this element, the last status is stretched to the element's
        // end and its gap flag comes from the spacing to the next position.
        if (positionsInRange.last() != positions.last()) {
            val lastPosition = positionsInRange.last()
            val nextPosition = positions.getOrNull(positions.indexOf(lastPosition) + 1)
            if (nextPosition != null) {
                val end = (toMs - fromMs) * dpPerMs
                val hasGap = trackPlayerParameters.maxGapSec != 0 &&
                        nextPosition.time - lastPosition.time > trackPlayerParameters.maxGapSec
                val lastStatus = movingStatuses.last()
                lastStatus.widthInDp = end - lastStatus.offsetInDp
                lastStatus.maxIntervalExceeded = hasGap
            }
            return movingStatuses
        }

        // When the final loaded position is the unit's last position, the rest of the hour width
        // is filled with that position's style. Example: 120 dp wide with 90 dp used leaves 30 dp.
        val lastPositionTime = trackPlayerParameters.tracksInfo.lastPosition?.timeMs
        if (lastPositionTime != null && lastPositionTime == positions.last().time) {
            val lastPosition = positions.last()
            val usedWidth = movingStatuses.sumOf { it.widthInDp.toDouble() }
            movingStatuses.add(
                MovingStatusElementUiModel(
                    0.0f,
                    widthInDp.toFloat() - usedWidth.toFloat(),
                    false,
                    isZeroPosition(lastPosition),
                    formatSpeed(lastPosition),
                    false
                )
            )
            return movingStatuses
        }

        // The rest of the element has no track data yet
        val usedWidth = movingStatuses.sumOf { it.widthInDp.toDouble() }
        // The filler uses a fixed colour text and sets the last constructor flag to true, unlike
        // every other status built here.
        movingStatuses.add(
            MovingStatusElementUiModel(
                0.0f,
                widthInDp.toFloat() - usedWidth.toFloat(),
                false,
                false,
                "80E0ED",
                true
            )
        )
        return movingStatuses
    }

    /**
     * Key and value default to null for events that carry no parameter.
     */
    private fun postAnalyticsEvent(name: String, key: String? = null, value: String? = null) {
        val eventDomain = AnalyticsEvent(name, key, value)
        postAnalytics.postEvent(eventDomain)
    }

    /**
     * The channel job carries seconds, and checkMovingStatusLoading takes milliseconds.
     */
    private suspend fun movingStatusLoadingTask(timestampSec: Long) {
        checkMovingStatusLoading(timestampSec * 1000)
    }

    /**
     * A failure goes to the empty ignoreError; a position goes to onPosition.
     */
    private suspend fun checkPointAction(checkUnitPosition: Either<Failure, Position>) {
        checkUnitPosition.fold(::ignoreError, ::onPosition)
    }

    /**
     * Position times are in seconds, so they are converted to milliseconds before seeking.
     */
    private fun onPosition(position: Position) {
        val unitTimeFormatter = SimpleDateFormat("[HH:mm dd.MM.yy]", Locale.US).apply {
            timeZone = trackPlayerParameters.serverTime.timeZone
        }

        seekToTimestamp(position.time * 1000)
    }

    /**
     * Empty failure branch shared by the folds in this class.
     */
    private fun ignoreError(failure: Failure) {}

    // Invokes the callback only when the playback point's position changes.
    private inner class PositionCollector(
        private val last: Ref.ObjectRef<Position?>,
        private val onChange: (Position?) -> Unit
    ) : FlowCollector<TrackPlayerUiState> {
        /**
         * Compares with equals against the previous value, so repeated states with the same
         * position stay silent; a change to null is reported to onChange and remembered.
         */
        override suspend fun emit(value: TrackPlayerUiState) {
            val position = value.trackPlaybackPoint?.position
            if (last.element != position) {
                onChange(position)
                last.element = position
            }
        }
    }

    /**
     * Hands only successful event lists to onLoad.
     */
    private suspend fun trackEventsLoader(
        loadedEvents: Either<Failure, List<UnitEvent>>,
        onLoad: (List<UnitEvent>) -> Unit
    ) {
        loadedEvents.fold(::ignoreError, onLoad)
    }

    /**
     * Hands only successful track info to callback.
     */
    private suspend fun trackInfoLoader(
        tracksLoadResult: Either<Failure, TracksInfo>,
        callback: (TracksInfo) -> Unit
    ) {
        tracksLoadResult.fold(::ignoreError, callback)
    }

    /**
     * The three loads run concurrently and are awaited together. The gap limit and events are
     * stored before buildTimelineElements, which reads them for moving statuses and event groups.
     * The first portion is requested from index 0. The point search runs after the elements are
     * published.
     */
    private suspend fun init(trackPlayerParameters: TrackPlayerParameters, trackZoom: PlaybackSpeed) {
        coroutineScope {
            val maxIntervalTask = async { loadMaxTrackPointIntervalInSec(trackPlayerParameters.unitId) }
            val unitEventsTask = async { loadUnitEvents() }
            val trackPointsTask = async { loadTrackPointPortion(trackPlayerParameters.unitModel, 0) }
            val maxTrackPointIntervalInSec = maxIntervalTask.await()
            val unitEvents = unitEventsTask.await()
            val trackPointPortion = trackPointsTask.await()
            trackPlayerParameters.maxGapSec = maxTrackPointIntervalInSec
            trackPlayerParameters.unitEvents = unitEvents
            trackPlayerParameters.mergeTrackPoints(trackPointPortion)
            state.update {
                it.copy(
                    movingStatusLoaded = true,
                    allEventsCount = unitEvents.size,
                    timelineElements = buildTimelineElements(trackZoom)
                )
            }
            checkTrackPlaybackPoint(trackPlayerParameters.alignedFromInMs)
        }
    }

    /**
     * Uses the unit id as the report id. A failed load or a null interval resumes with 1800
     * seconds; a successful result is cast to ReportsSettings.
     */
    private suspend fun maxMessagesIntervalOf(unitId: Long): Int {
        return suspendCoroutine { continuation: Continuation<Int> ->
            getReportsSettings.setReportId(unitId).execute { settings: Either<Failure, Any> ->
                settings.fold(
                    { _: Failure ->
                        continuation.resume(1800)
                    },
                    { reportsSettings -> continuation.resume((reportsSettings as ReportsSettings).maxMessagesInterval ?: 1800) }
                )
            }
        }
    }

    /**
     * Resumes at once with 0, so the call returns 0 without waiting.
     */
    private suspend fun zeroIntervalOnError(): Long {
        return suspendCoroutine {
            it.resume(0L)
        }
    }

    /**
     * A failed index lookup resumes with 0, so the next portion is then requested from index 0.
     */
    private fun loadTrackPointIndexSuspend(
      result: Either<Failure, Long>,
      continuation: Continuation<Long>
    ) {
      result.fold(ZeroIntervalErrorCallback(continuation), LoadTrackPointIndexCallback(continuation))
    }

    /**
     * A failed portion resumes with an empty list, which rebuildMovingStatus skips.
     */
    private fun loadTrackPointPortionSuspend(
      result: Either<Failure, List<TrackPoint>>,
      continuation: Continuation<List<TrackPoint>>
    ) {
      result.fold(
          FailureToEmptyTrackPointsCallback(continuation), LoadTrackPointPortionCallback(continuation)
      )
    }

    /**
     * A failed event load resumes with an empty list, so init builds the timeline without event
     * groups.
     */
    private fun loadUnitEventsSuspend(
      result: Either<Failure, List<UnitEvent>>,
      continuation: Continuation<List<UnitEvent>>
    ) {
      result.fold(
          FailureToEmptyUnitEventsCallback(continuation), LoadUnitEventsCallback(continuation)
      )
    }

    /**
     * Runs on Main 500 ms after the left indicator is shown.
     */
    private fun showTimelineScrollIndicatorSuspend1() {
      return state.update {
        it.copy(leftScrollIndicatorVisible = false)
      }
    }

    /**
     * Runs on Main 500 ms after the right indicator is shown.
     */
    private fun showTimelineScrollIndicatorSuspend2() {
      return state.update {
        it.copy(rightScrollIndicatorVisible = false)
      }
    }

    // Runs the queued loading tasks one after another, in the order they were sent.
    private suspend fun startMovingStatusLoadingTaskConsumerSuspend(
      tasks: Channel<suspend () -> Unit>
    ) {
      // Each job is awaited before the next starts, so portion loads and rebuilds never overlap;
      // the loop ends once the channel is closed and drained.
      for (task in tasks) {
        task()
      }
    }
}

/**
 * Success branch of the index lookup fold; it resumes the waiting loadTrackPointIndex with the
 * index.
 */
private class LoadTrackPointIndexCallback(private val continuation: Continuation<Long>) :
  (Long) -> Unit {
  override fun invoke(trackPointIndex: Long) {
    continuation.resumeWith(Result.success(trackPointIndex))
  }
}

/**
 * Failure branch of the portion fold; it resumes with an empty list.
 */
private class FailureToEmptyTrackPointsCallback(
  private val continuation: Continuation<List<TrackPoint>>
) : (Failure) -> Unit {
  override fun invoke(failure: Failure) {
    continuation.resumeWith(Result.success(emptyList()))
  }
}

/**
 * Success branch of the portion fold; it resumes with the loaded points.
 */
private class LoadTrackPointPortionCallback(
  private val continuation: Continuation<List<TrackPoint>>
) : (List<TrackPoint>) -> Unit {
  override fun invoke(trackPointPortion: List<TrackPoint>) {
    continuation.resumeWith(Result.success(trackPointPortion))
  }
}

/**
 * Failure branch of the events fold; it resumes with an empty list.
 */
private class FailureToEmptyUnitEventsCallback(
  private val continuation: Continuation<List<UnitEvent>>
) : (Failure) -> Unit {
  override fun invoke(failure: Failure) {
    continuation.resumeWith(Result.success(emptyList()))
  }
}

/**
 * Success branch of the events fold; it resumes with the loaded events.
 */
private class LoadUnitEventsCallback(
  private val continuation: Continuation<List<UnitEvent>>
) : (List<UnitEvent>) -> Unit {
  override fun invoke(unitEvents: List<UnitEvent>) {
    continuation.resumeWith(Result.success(unitEvents))
  }
}

/**
 * Failure branch of the index lookup fold; it resumes with 0.
 */
private class ZeroIntervalErrorCallback(private val continuation: Continuation<Long>) :
  (Failure) -> Unit {
  override fun invoke(failure: Failure) {
    continuation.resumeWith(Result.success(0L))
  }
}
