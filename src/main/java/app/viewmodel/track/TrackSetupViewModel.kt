/*
 * Backs a track setup screen by keeping the chosen unit, time interval and event markers in one
 * StateFlow of TrackSetupUiState and persisting them as JSON through AppSession. On ShowTrack it
 * requests a track report, then loads unit details and track info in parallel to assemble
 * TrackPlayerParameters. UI events enter through onUiEvent, and every setting change is followed
 * by saveTrackSettings so the stored JSON follows the state. Start must run first, because the
 * date setters do nothing until initUiState has stored the server time. Build results go out as
 * one-shot TrackBuildState effects, and report loading runs under a replaceable SupervisorJob that
 * Pause cancels.
 */
package app.viewmodel.track

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.tracks.TracksInfo
import com.jalberix.wialon_local_1504.R
import app.failure.Failure
import app.event.EventPublisher
import app.usecase2.PostAnalyticsEvent
import app.usecase2.SessionStateTask
import app.usecase2.SettingsFlagReader
import app.usecase2.GetUnitsWithAccess
import app.usecase2.UnitDetailsUseCase
import app.gateway.AppSession
import app.tracks.GetReportUseCase
import app.tracks.GetTracksInfoUseCase
import app.analytics.UserStatsBuilder
import app.track2.IntervalSelectionProperties
import app.track2.TrackEventMarker
import app.track2.TrackPlayerParameters
import app.track2.TrackSettings
import app.track2.UnitUiModel
import app.track2.createMarkers
import app.track2.parseTrackSpeedColorMappings
import app.model.UnitModel
import app.mapping.toUnit
import app.list.Period
import app.prefs.ViewState
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class TrackSetupViewModel(application: Application, private val getServerTime: SessionStateTask, private val isLocalVersionLowerThan2204: SettingsFlagReader, private val postAnalytics: PostAnalyticsEvent, private val sessionRepository: AppSession, private val loadUnits: GetUnitsWithAccess, private val loadTracks: GetReportUseCase, private val getTracksInfo: GetTracksInfoUseCase, private val getUnitModel: UnitDetailsUseCase, private val eventObservable: EventPublisher, private val getFeedbackInfo: UserStatsBuilder) : AndroidViewModel(application) {

    /**
     * Most writes use a compareAndSet retry loop: it re-reads the current value and retries if
     * another writer replaced it in between, so concurrent copies do not drop each other's fields.
     * The marker mutators assign value directly instead.
     */
    private val _uiState = MutableStateFlow(TrackSetupUiState())

    val uiStateFlow = _uiState.asStateFlow()

    /**
     * Unlimited capacity. trySend keeps an effect in the channel until a collector receives it.
     */
    private val _flow = Channel<TrackBuildState>(Channel.UNLIMITED)

    private val gson = Gson()
    /**
     * Parent of the report-loading coroutines. cancelBuild cancels it, and getJobs then swaps in a
     * fresh one, because a child launched under a cancelled Job would be cancelled at once.
     */
    private var jobs = SupervisorJob()
    /**
     * Set by SetUnit before Start. initUiState prefers it over the saved unit and then resets it
     * to null, so it applies to one start only.
     */
    private var selectedUnit: UnitUiModel? = null

    fun onUiEvent(uiEvent: TrackSetupEvent) {
        when (uiEvent) {
            is TrackSetupEvent.SetUnit -> setSelectedUnit(uiEvent.unit)
            is TrackSetupEvent.Start -> initUiState()
            is TrackSetupEvent.Retry -> clearState()
            // Reload and Dismiss only clear derived state; the saved settings are left as they
            // are.
            TrackSetupEvent.Reload -> clearPeriod()
            is TrackSetupEvent.PostAnalytics -> postAnalyticsEvent(uiEvent.event, uiEvent.parameter, uiEvent.value)
            TrackSetupEvent.Dismiss -> {
                clearFilters()
            }
            // Close and Save fill intervalSelectionProperties for the start date and the end date
            // respectively.
            TrackSetupEvent.Close -> syncFromDate()
            TrackSetupEvent.Save -> {
                syncToDate()
            }
            is TrackSetupEvent.ChangeTo -> {
                // Each change handler mutates the state first and then persists it, so the saved
                // JSON always reflects the value just applied.
                onToTimeSelected(uiEvent.toInMs)
                saveTrackSettings()
            }
            is TrackSetupEvent.ChangeFrom -> {
                onFromTimeSelected(uiEvent.fromInMs)
                saveTrackSettings()
            }
            is TrackSetupEvent.ChangeInterval -> {
                applyDatePreset(uiEvent.interval)
                saveTrackSettings()
            }
            is TrackSetupEvent.SelectTrackEventMarker -> {
                addEvent(uiEvent.trackEventMarker)
                saveTrackSettings()
            }
            is TrackSetupEvent.UnselectTrackEventMarker -> {
                removeEvent(uiEvent.trackEventMarker)
                saveTrackSettings()
            }
            TrackSetupEvent.SelectAllTrackEventMarkers -> {
                selectAllEvents()
                saveTrackSettings()
            }
            TrackSetupEvent.DeselectAllTrackEventMarkers -> {
                clearEvents()
                saveTrackSettings()
            }
            // ShowTrack launches the report load under the cancellable job; Pause cancels that
            // job.
            TrackSetupEvent.ShowTrack -> buildTrack()
            TrackSetupEvent.Pause -> cancelBuild()
            // Nothing sends these to the track setup.
            TrackSetupEvent.Cancel, TrackSetupEvent.Confirm, TrackSetupEvent.Resume -> Unit
        }
    }

    fun getEffectsFlow() = _flow.receiveAsFlow()

    private fun getJobs(): Job {
        if (this.jobs.isCancelled) {
            this.jobs = SupervisorJob()
        }
        return jobs
    }

    /**
     * Marks the state as loading, resolves the unit, writes the resolved settings back, then
     * fetches server time and restores or defaults the interval. The dates can only be applied
     * after the server time is known.
     */
    private fun initUiState() {
        viewModelScope.launch {
            do {
                val oldState = _uiState.value
                val newState = oldState.copy(loading = true)
            } while (!_uiState.compareAndSet(oldState, newState))

            val units = selectedUnit

            // The call suspends until the units callback resumes. A null result means the load
            // failed, and in that case the saved unit is kept without checking it.
            val unitCache = async { loadUnitsList() }.await()
            val settings = loadTrackSettings()

            // Unit resolution: a unit passed by SetUnit wins and is used unchecked. Otherwise the
            // saved unit is kept only if a loaded unit matches both its id and its name. Example:
            // saved id 5 with name "A" and the list holds id 5 with name "B", so the unit becomes
            // null.
            var currentUnit = units ?: settings.unit
            if (units == null) {
                currentUnit = settings.unit
                if (unitCache != null) {
                    // A saved unit that is no longer among the loaded units is dropped
                    val savedUnit = currentUnit
                    if (savedUnit == null || unitCache.find { it.id == savedUnit.id && it.name == savedUnit.name } == null) {
                        currentUnit = null
                    }
                }
            }
            val lastSelection = TrackSettings(
                unit = currentUnit,
                fromInMs = settings.fromInMs,
                toInMs = settings.toInMs,
                trackEventMarkers = settings.trackEventMarkers
            )
            // Persists the resolved selection, so a dropped unit stays dropped in storage too.
            sessionRepository.setTrackSettings(gson.toJson(lastSelection))

            selectedUnit = null

            val fromInMs = lastSelection.fromInMs
            val toInMs = lastSelection.toInMs

            do {
                val oldState = _uiState.value
                val unit = lastSelection.unit

                // Event markers are disallowed whenever the flag reader reports enabled.
                val allowEvents = !isLocalVersionLowerThan2204.isEnabled()
                val newState = oldState.copy(unit = unit,
                    allowEvents = allowEvents,
                    areAllTrackEventMarkersSelected = lastSelection.trackEventMarkers.areAllTrackEventMarkersSelected(),
                    selectedTrackEventMarkers = lastSelection.trackEventMarkers
                    )

            } while (!_uiState.compareAndSet(oldState, newState))

            // On failure only loading is cleared and serverTime stays null. The date setters,
            // presets and buildTrack then return early.
            getServerTime.execute { result ->
                result.fold({
                    do {
                        val oldState = _uiState.value
                        val newState = oldState.copy(loading = false)
                    } while (!_uiState.compareAndSet(oldState, newState))
                }) { serverTimeResult ->
                    val serverTimeModel = serverTimeResult as ServerTime
                    do {
                        val oldState = _uiState.value
                        val newState = oldState.copy(serverTime = serverTimeModel)
                    } while (!_uiState.compareAndSet(oldState, newState))
                    // A saved range is restored with its exact milliseconds. Without one, both
                    // ends fall on the server's current day: from 00:00:00.000 to 23:59:59.999.
                    if (fromInMs != null && toInMs != null) {
                        onFromTimeSelected(fromInMs)
                        onToTimeSelected(toInMs)
                    } else {
                        setFromTime(serverTimeModel.timeInMs, false)
                        setToTime(serverTimeModel.timeInMs, false)
                    }
                    do {
                        val oldState = _uiState.value
                        val newState = oldState.copy(loading = false)
                    } while (!_uiState.compareAndSet(oldState, newState))
                    serverTimeModel
                }
            }
        }
    }

    /**
     * Returns silently if the unit, server time, start or end is missing.
     */
    private fun buildTrack() {
        var unit = _uiState.value.unit ?: return
        var serverTime = _uiState.value.serverTime ?: return

        val fromTime = _uiState.value.fromInMs ?: return
        val toTime = _uiState.value.toInMs ?: return

        val events = _uiState.value.selectedTrackEventMarkers

        // rawOffset excludes daylight saving. Example: the server zone now has +3h and the zone at
        // fromTime has +2h, so the offset is 3,600,000 ms. Both ends then move forward one hour
        // and the zone at fromTime replaces serverTime.
        val serverTimeAtFromTime = sessionRepository.getServerTimeAt(fromTime)
        val serverTimeOffset = serverTime.timeZone.rawOffset - serverTimeAtFromTime.timeZone.rawOffset
        if (serverTimeOffset != 0) {
            serverTime = serverTimeAtFromTime
        }
        val correctedFromTime = if (serverTimeOffset != 0) {
            fromTime + serverTimeOffset
        } else {
            fromTime
        }
        val correctedToTime = if (serverTimeOffset != 0) {
            toTime + serverTimeOffset

        } else {
            toTime
        }

        // toDays truncates. A single day from 00:00 to 23:59:59.999 reports 0, and a Monday–Sunday
        // preset reports 6.
        val days = TimeUnit.MILLISECONDS.toDays(correctedToTime - correctedFromTime)
        postAnalyticsEvent("tracks_interval", "days", days.toString())

        // One analytics event is posted per marker with a non-empty name, with value 1 if selected
        // and 0 otherwise. IMAGES and VIDEO map to an empty string and are never posted.
        TrackEventMarker.entries.forEach { trackEventMarker ->
            val contains = if (_uiState.value.selectedTrackEventMarkers.contains(trackEventMarker)) 1 else 0
            val value = when (trackEventMarker) {
                TrackEventMarker.REGISTERED_EVENTS -> "registered_event"
                TrackEventMarker.SPEEDING -> "speeding"
                TrackEventMarker.FUEL_FILLING -> "fuel_filling"
                TrackEventMarker.FUEL_DRAINS -> "fuel_drains"
                TrackEventMarker.IMAGES -> ""
                TrackEventMarker.PARKING -> "parking"
                TrackEventMarker.CHARGES -> "charging"
                TrackEventMarker.VIDEO -> ""
            }
            if (value.isNotEmpty())
                postAnalyticsEvent("track_events_checkbox", value, contains.toString())
        }

        // Only clearFilters and cancelBuild set this flag back to false.
        do {
            val oldState = _uiState.value
            val newState = oldState.copy(trackBuilding = true)

        } while (!_uiState.compareAndSet(oldState, newState))

        // Measure systems 0 and 3 show distances in kilometres
        val unitMetricTitle = if (unit.userMeasureSystem == 0 || unit.userMeasureSystem == 3) {
            getApplication<Application>().applicationContext.getString(R.string.km_from)
        } else {
            getApplication<Application>().applicationContext.getString(R.string.mi_from)
        }

        // Only the report load is a child of the cancellable job. The loads started later by
        // buildTrackPlayerParameters run directly in viewModelScope.
        viewModelScope.launch(getJobs()) {
            loadTracksInfoAndBuild(unitMetricTitle, events, unit, correctedFromTime, correctedToTime, serverTime)
        }
    }

    /**
     * Times are converted from milliseconds to seconds by integer division. CHARGES is requested
     * only when tracking is available. With collectLatest, a new emission cancels the previous
     * handler block. A NoData failure or a count of 0 sends NoData, any other failure sends
     * BuildError, and a positive count proceeds to the build.
     */
    private suspend fun loadTracksInfoAndBuild(unitMetricTitle :String, events: Set<TrackEventMarker>, unit: UnitUiModel, fromTime: Long, correctedToTime: Long, serverTime: ServerTime) {
        loadTracks(unit.id, fromTime / 1000, correctedToTime / 1000, events.contains(TrackEventMarker.REGISTERED_EVENTS),
            events.contains(TrackEventMarker.SPEEDING),
            events.contains(TrackEventMarker.FUEL_FILLING),
            events.contains(TrackEventMarker.FUEL_DRAINS),
            events.contains(TrackEventMarker.CHARGES) && ViewState.isTrackingAvailable,
            events.contains(TrackEventMarker.PARKING),
            unitMetricTitle
        ).collectLatest { result ->
            result.fold({ failure ->
                if (failure is Failure.NoData) {
                    _flow.trySend(TrackBuildState.NoData)
                } else {
                    _flow.trySend(TrackBuildState.BuildError)
                }
            }) { count: Int ->
                if (count == 0) {
                    _flow.trySend(TrackBuildState.NoData)
                } else {
                    buildTrackPlayerParameters(unit, serverTime, fromTime, correctedToTime)
                }
            }
        }
    }

    /**
     * Unit details and track info load in parallel. Both must be non-null; otherwise a single
     * BuildError is sent.
     */
    private fun buildTrackPlayerParameters(unit: UnitUiModel, serverTime: ServerTime, fromTime: Long, toTime: Long) {
        viewModelScope.launch {
            val unitAsync = async { loadUnit(unit.id) }
            val trackInfoAsync = async { loadTrackInfo(unit.id, fromTime, toTime) }

            val unitModel = unitAsync.await()
            val tracksInfo = trackInfoAsync.await()

            if (unitModel != null && tracksInfo != null) {
                // An unparsable speed mapping falls back to an empty list and does not fail the
                // build.
                val speedingColorMappings = parseTrackSpeedColorMappings(unit.trackSpeed) ?: emptyList()

                val trackPlayerParameters = TrackPlayerParameters(
                    unitId = unit.id,
                    unitModel = unitModel,
                    tracksInfo = tracksInfo,
                    trackSpeedColorMappings = speedingColorMappings,
                    serverTime = serverTime,
                    startTimeInMs = fromTime,
                    endTimeInMs = toTime,
                    trackEventMarkers = _uiState.value.selectedTrackEventMarkers.toList()
                )
                // The card configuration is read at build time and goes both into the state and
                // into the success effect.
                val trackCardConfiguration = sessionRepository.getTrackCardConfig()
                do {
                    val oldState = _uiState.value
                    val newState = oldState.copy(
                        trackPlayerParameters = trackPlayerParameters,
                        trackCardConfiguration = trackCardConfiguration
                    )
                } while (!_uiState.compareAndSet(oldState, newState))
                _flow.trySend(TrackBuildState.BuildSuccess(trackPlayerParameters, trackCardConfiguration))
            } else {
                _flow.trySend(TrackBuildState.BuildError)
            }
        }
    }

    /**
     * Keeps start ≤ end by pulling the end up to the new start. Example: the end is 10:00 and the
     * new start is 12:00, so the end becomes 12:00. onToTimeSelected makes no reverse check.
     */
    private fun onFromTimeSelected(timeInMs: Long) {
        setFromTime(timeInMs, true)
        _uiState.value.toInMs?.let { toInMs ->
            if (toInMs < timeInMs)
                setToTime(timeInMs, true)
        }
    }

    /**
     * Each preset snaps its ends to whole days in the server time zone and does nothing without a
     * server time. YESTERDAY subtracts exactly 86,400,000 ms before snapping.
     */
    private fun applyDatePreset(selectedInterval: Period) {
        val currentDate = _uiState.value.serverTime
        if (currentDate == null) return
        when (selectedInterval) {
            Period.TODAY -> {
                setFromTime(currentDate.timeInMs, false)
                setToTime(currentDate.timeInMs, false)
            }
            Period.YESTERDAY -> {
                val yesterday = currentDate.timeInMs - (1000L * 60L * 60L * 24L)
                setFromTime(yesterday, false)
                setToTime(yesterday, false)
            }
            Period.WEEK -> {
                val firstDayOfWeek = Calendar.getInstance()
                firstDayOfWeek.timeZone = currentDate.timeZone
                firstDayOfWeek.timeInMillis = currentDate.timeInMs

                // The week follows Calendar's default first day of week. With Monday first, on a
                // Wednesday this moves to this Monday, then back one day to last Sunday (the end),
                // then six more days to last Monday (the start).
                firstDayOfWeek.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
                firstDayOfWeek.add(Calendar.DAY_OF_WEEK, -1)

                setToTime(firstDayOfWeek.timeInMillis, false)

                firstDayOfWeek.add(Calendar.DAY_OF_WEEK, -6)
                setFromTime(firstDayOfWeek.timeInMillis, false)
            }
            Period.MONTH -> {
                val firstDayOfMonth = Calendar.getInstance()
                firstDayOfMonth.timeZone = currentDate.timeZone
                firstDayOfMonth.timeInMillis = currentDate.timeInMs
                // The calendar steps back a month and is set to day 1 for the start, then to that
                // month's actual last day for the end. Example: a 30-day previous month gives day
                // 1 at 00:00 to day 30 at 23:59:59.999.
                firstDayOfMonth.add(Calendar.MONTH, -1)
                firstDayOfMonth.set(Calendar.DAY_OF_MONTH, 1)

                setFromTime(firstDayOfMonth.timeInMillis, false)
                firstDayOfMonth.set(Calendar.DAY_OF_MONTH, firstDayOfMonth.getActualMaximum(Calendar.DAY_OF_MONTH))
                setToTime(firstDayOfMonth.timeInMillis, false)
            }
        }
    }

    private fun onToTimeSelected(timeInMs: Long) {
        setToTime(timeInMs, true)
    }

    /**
     * This is the same instance that serializes and parses TrackSettings here.
     */
    fun getGson() = gson

    /**
     * customTime true keeps the exact milliseconds; false snaps to 00:00:00.000 in the server's
     * zone, not the device's.
     */
    private fun setFromTime(timeInMs: Long, customTime: Boolean) {
        val currentDate = _uiState.value.serverTime
        if (currentDate == null) return
        val tempCalendar = Calendar.getInstance(currentDate.timeZone)
        tempCalendar.timeInMillis = timeInMs

        if (!customTime) {
            tempCalendar[Calendar.HOUR_OF_DAY] = 0
            tempCalendar[Calendar.MINUTE] = 0
            tempCalendar[Calendar.SECOND] = 0
            tempCalendar[Calendar.MILLISECOND] = 0
        }

        val newTimeInMs = tempCalendar.timeInMillis
        do {
            val oldState = _uiState.value
            val newState = oldState.copy(fromInMs = newTimeInMs)

        } while (!_uiState.compareAndSet(oldState, newState))
    }

    /**
     * The mirror of setFromTime, except that it snaps to 23:59:59.999 of the same server-zone day.
     */
    private fun setToTime(timeInMs: Long, customTime: Boolean) {
        val currentDate = _uiState.value.serverTime
        if (currentDate == null) return
        val tempCalendar = Calendar.getInstance(currentDate.timeZone)
        tempCalendar.timeInMillis = timeInMs

        if (!customTime) {
            tempCalendar[Calendar.HOUR_OF_DAY] = 23
            tempCalendar[Calendar.MINUTE] = 59
            tempCalendar[Calendar.SECOND] = 59
            tempCalendar[Calendar.MILLISECOND] = 999
        }

        val newTimeInMs = tempCalendar.timeInMillis
        do {
            val oldState = _uiState.value
            val newState = oldState.copy(toInMs = newTimeInMs)

        } while (!_uiState.compareAndSet(oldState, newState))
    }

    /**
     * Read only by the next Start.
     */
    private fun setSelectedUnit(unit: UnitUiModel?) {
        selectedUnit = unit
    }

    /**
     * Ends the building state and drops the built parameters. The dates and markers are kept.
     */
    private fun clearFilters() {
        do {
            val oldState = _uiState.value
            val newState = oldState.copy(trackBuilding = false, trackPlayerParameters = null)

        } while (!_uiState.compareAndSet(oldState, newState))
    }

    private fun clearPeriod() {
        do {
            val oldState = _uiState.value
            val newState = oldState.copy(intervalSelectionProperties = null)

        } while (!_uiState.compareAndSet(oldState, newState))
    }

    /**
     * Recomputed on every access: five markers, plus CHARGES when tracking is available. IMAGES
     * and VIDEO are never defaults.
     */
    private val defaultTrackEventMarkers: Set<TrackEventMarker>
        get() {
            val defaultSet: MutableSet<TrackEventMarker> = mutableSetOf(
                TrackEventMarker.FUEL_DRAINS,
                TrackEventMarker.FUEL_FILLING,
                TrackEventMarker.REGISTERED_EVENTS,
                TrackEventMarker.SPEEDING,
                TrackEventMarker.PARKING
            )

            if (ViewState.isTrackingAvailable) {
                defaultSet.add(TrackEventMarker.CHARGES)

            }
            return defaultSet
        }

    /**
     * Bridges the flow into one suspend result by resuming on the first emission, with null on
     * failure.
     */
    private suspend fun loadTrackInfo(unitId: Long, startTime: Long, endTime: Long): TracksInfo? {
        return suspendCoroutine { cont ->
            viewModelScope.launch {
                getTracksInfo(unitId, startTime / 1000, endTime / 1000).collectLatest { result ->
                    result.fold(
                        { cont.resume(null) },
                        { cont.resume(it) }
                    )
                }
            }
        }

    }

    /**
     * Parses the saved JSON when present. Otherwise it writes the defaults first, so the next call
     * reads them back.
     */
    private fun loadTrackSettings(): TrackSettings {
        val savedSettings = sessionRepository.getTrackSettings()
        if (savedSettings != null) {
            return gson.fromJson(savedSettings, TrackSettings::class.java)
        }
        val settings = TrackSettings(
            unit = null,
            fromInMs = null,
            toInMs = null,
            trackEventMarkers = defaultTrackEventMarkers
        )
        sessionRepository.setTrackSettings(gson.toJson(settings))
        return settings
    }

    /**
     * Resumes with the first element of the success pair mapped by toUnit, or with null on
     * failure.
     */
    private suspend fun loadUnit(unitId: Long): UnitModel? = suspendCoroutine { cont ->
        viewModelScope.launch {
            getUnitModel.setUnitId(unitId).execute { result ->
                result.fold(
                    { cont.resume(null) },
                    { unit -> cont.resume(unit.first.toUnit()) }
                )
            }
        }
    }

    /**
     * Resumes with the unit list, or with null on failure.
     */
    private suspend fun loadUnitsList(): List<AppUnit>? = suspendCoroutine { cont ->
        loadUnits.withAccessLevel().execute { resource ->
            resource.fold(
                { cont.resume(null) },
                { cont.resume(it) }
            )
        }

    }

    private fun postAnalyticsEvent(event: String, parameter: String?, value: String?) {
        val analyticsEvent = AnalyticsEvent(event = event, parameter = parameter, value = value)
        postAnalytics.postEvent(analyticsEvent)
    }

    /**
     * The tri-state flag is recomputed from the new set after the marker is added.
     */
    private fun addEvent(trackEventMarker: TrackEventMarker) {
        val newValue = _uiState.value.selectedTrackEventMarkers.toMutableSet()
        newValue.add(trackEventMarker)
        _uiState.value = _uiState.value.copy(
            selectedTrackEventMarkers = newValue,
            areAllTrackEventMarkersSelected = newValue.areAllTrackEventMarkersSelected()
        )
    }

    private fun removeEvent(trackEventMarker: TrackEventMarker) {
        val newValue = _uiState.value.selectedTrackEventMarkers.toMutableSet()
        newValue.remove(trackEventMarker)
        _uiState.value = _uiState.value.copy(
            selectedTrackEventMarkers = newValue,
            areAllTrackEventMarkersSelected = newValue.areAllTrackEventMarkersSelected()
        )
    }

    /**
     * Adds every marker that createMarkers offers to the current set and forces the flag to true.
     */
    private fun selectAllEvents() {
        val events = _uiState.value.selectedTrackEventMarkers.toMutableSet()
        events.addAll(createMarkers(getApplication<Application>().applicationContext).map { it.marker })
        _uiState.value = _uiState.value.copy(
            areAllTrackEventMarkersSelected = true,
            selectedTrackEventMarkers = events
        )
    }

    /**
     * Empties the set and forces the flag to false.
     */
    private fun clearEvents() {
        val events = _uiState.value.selectedTrackEventMarkers.toMutableSet()
        events.clear()
        _uiState.value = _uiState.value.copy(
            selectedTrackEventMarkers = events,
            areAllTrackEventMarkersSelected = false
        )
    }

    /**
     * Snapshots the current unit, range and markers. Nothing here saves the unit separately.
     */
    private fun saveTrackSettings() {
        val settings = TrackSettings(
            unit = _uiState.value.unit,
            fromInMs = _uiState.value.fromInMs,
            toInMs = _uiState.value.toInMs,
            trackEventMarkers = _uiState.value.selectedTrackEventMarkers
        )
        sessionRepository.setTrackSettings(gson.toJson(settings))
    }

    /**
     * The next buildTrack gets a fresh job through getJobs.
     */
    private fun cancelBuild() {
        getJobs().cancel()
        do {
            val oldState = _uiState.value
            val newState = oldState.copy(trackBuilding = false)

        } while (!_uiState.compareAndSet(oldState, newState))

    }

    /**
     * Tri-state result: false for an empty set, true when the size equals the number of markers
     * createMarkers offers, null for a partial selection. It compares counts only. Example: six
     * offered markers and three selected gives null.
     */
    private fun Set<TrackEventMarker>.areAllTrackEventMarkersSelected(): Boolean? {
        if (this.isEmpty()) {
            return false
        }

        if (this.size == createMarkers(getApplication<Application>().applicationContext).size) {
            return true
        }

        return null
    }

    /**
     * Resets only the UI state. The saved settings, selectedUnit and the job are untouched.
     */
    private fun clearState() {
        _uiState.value = TrackSetupUiState()
    }

    /**
     * Builds picker properties for the start date, with the calendar at fromInMs in the server
     * zone. timezoneDifference is device raw offset minus server raw offset. Example: device +2h
     * and server +5h give −3h, so the fourth argument becomes server now plus 3h; it is set only
     * when an end time exists.
     */
    private fun syncFromDate() {
        val currentDate = _uiState.value.serverTime
        val fromInMs = _uiState.value.fromInMs
        if (currentDate == null || fromInMs == null) return
        val tempCalendar = Calendar.getInstance()
        tempCalendar.timeZone = currentDate.timeZone
        tempCalendar.timeInMillis = fromInMs
        val timezoneDifference = Calendar.getInstance().timeZone.rawOffset - currentDate.timeZone.rawOffset
        val minDate = _uiState.value.toInMs?.let { currentDate.timeInMs - timezoneDifference }
        val properties = IntervalSelectionProperties(true, tempCalendar, null, minDate)
        do {
            val oldState = _uiState.value
            val newState = oldState.copy(intervalSelectionProperties = properties)

        } while (!_uiState.compareAndSet(oldState, newState))
    }

    /**
     * Builds picker properties for the end date. The start time and the server's current time are
     * both shifted by the device-minus-server raw offset difference; the shifted start is omitted
     * when no start is set.
     */
    private fun syncToDate() {
        val currentDate = _uiState.value.serverTime
        val toInMs = _uiState.value.toInMs
        if (currentDate == null || toInMs == null) return
        val tempCalendar = Calendar.getInstance()
        tempCalendar.timeZone = currentDate.timeZone
        tempCalendar.timeInMillis = toInMs
        val timezoneDifference = Calendar.getInstance().timeZone.rawOffset - currentDate.timeZone.rawOffset
        val minDate = _uiState.value.fromInMs?.let { it - timezoneDifference }
        val maxDate = currentDate.timeInMs - timezoneDifference
        val properties = IntervalSelectionProperties(false, tempCalendar, minDate, maxDate)
        do {
            val oldState = _uiState.value
            val newState = oldState.copy(intervalSelectionProperties = properties)

        } while (!_uiState.compareAndSet(oldState, newState))

    }
}
