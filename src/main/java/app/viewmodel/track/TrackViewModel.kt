/*
 * Builds a unit's track for a time interval and reports each stage as a TrackState event on a
 * shared flow. Callers set trackPlayer, fromTime and toTime, then call buildTrack. buildTrack
 * loads the server time zone, shifts the interval when zones differ and streams a report. Each
 * non-zero report result launches a child coroutine that loads track info and emits Success with
 * the player parameters and card configuration. Every build runs under buildJob, which the next
 * buildTrack or cancelTrackBuilding cancels.
 */
package app.viewmodel.track

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.failure.Failure
import app.gateway.AppSession
import app.list.TimeMillis
import app.model.UnitModel
import app.prefs.ViewState
import app.track2.TrackEventMarker
import app.track2.TrackPlayerParameters
import app.track2.parseTrackSpeedColorMappings
import app.tracks.GetReportUseCase
import app.tracks.GetTracksInfoUseCase
import app.usecase2.PostAnalyticsEvent
import app.usecase2.SessionStateTask
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.entities.TrackCardConfigurationDomain
import com.jalberix.wialon.domain.entities.tracks.TracksInfo
import com.jalberix.wialon_local_1504.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class TrackViewModel(
    private val application: Application,
    private val loadServerTimeWithZone: SessionStateTask,
    private val sessionRepository: AppSession,
    private val loadTracks: GetReportUseCase,
    private val loadTrackInfo: GetTracksInfoUseCase,
    private val postAnalytics: PostAnalyticsEvent
) : AndroidViewModel(application) {

    /**
     * Holds the running build, so a new build or a cancel stops the previous one;
     * buildTrackPlayerParameters also uses it as the parent job.
     */
    private var buildJob: Job? = null
    /**
     * Together with fromTime and toTime, this is read once when a build starts; if any of the
     * three is null, the build emits Error.
     */
    var trackPlayer: UnitModel? = null
    var fromTime: TimeMillis? = null
    var toTime: TimeMillis? = null

    /**
     * Created with no replay and no extra buffer, so an event emitted while nothing collects is
     * lost, not kept for later collectors.
     */
    private val mutableEvents = MutableSharedFlow<TrackState>()
    val events = mutableEvents.asSharedFlow()

    fun buildTrack() {
        buildJob?.cancel()
        buildJob = viewModelScope.launch {
            mutableEvents.emit(TrackState.Processing)
            val unit = trackPlayer
            val startTime = fromTime
            val endTime = toTime
            // Null means the session time task failed, which sends the build to the Error branch.
            val loadZoneTime = loadServerTime()
            if (unit != null && startTime != null && endTime != null && loadZoneTime != null) {
                val unitZoneTime = sessionRepository.getServerTimeAt(startTime.value)
                // Shift the interval when the loaded zone differs from the one at the start time
                val offset = loadZoneTime.timeZone.rawOffset - unitZoneTime.timeZone.rawOffset
                // For example, a loaded raw offset of 7200000 and a unit offset of 3600000 give
                // 3600000, which is added to both bounds, and the unit's zone is used for display.
                val deviceTimeZone = if (offset == 0) loadZoneTime else unitZoneTime
                val querySince = if (offset == 0) startTime else {
                    startTime + offset.toLong()
                }
                val queryTill = if (offset == 0) endTime else {
                    endTime + offset.toLong()
                }
                // Measure systems 0 and 3 use kilometres, all others miles
                val axisNameId = if (unit.userMeasureSystem == 0 || unit.userMeasureSystem == 3) {
                    R.string.km_from
                } else R.string.mi_from
                val axisName = application.applicationContext.getString(axisNameId)
                // The report takes the bounds in seconds, while track info later receives the raw
                // values through querySince.value and queryTill.value.
                val getReport = loadTracks(
                    unit.id,
                    querySince.seconds,
                    queryTill.seconds,
                    true,
                    true,
                    true,
                    true,
                    ViewState.isSyncing,
                    true,
                    axisName
                )
                // collectLatest cancels work for an older report when a newer one arrives, but
                // each non-zero result still starts its own parameter build.
                getReport.collectLatest { report ->
                    report.fold({ failure ->
                        if (failure is Failure.NoDataFailure) {
                            // These emissions are launched in
                            // viewModelScope rather than as children of buildJob, so cancelling
                            // buildJob does not stop them once they have started.
                            viewModelScope.launch { mutableEvents.emit(TrackState.NoData) }
                        } else {
                            viewModelScope.launch { mutableEvents.emit(TrackState.Error) }
                        }
                    }, { progress ->
                        if (progress == 0) {
                            viewModelScope.launch { mutableEvents.emit(TrackState.NoData) }
                        } else {
                            buildTrackPlayerParameters(unit, deviceTimeZone, querySince.value, queryTill.value)
                        }
                    })
                }
            } else {
                mutableEvents.emit(TrackState.Error)
            }
        }
    }

    /**
     * Canceled is emitted from a new coroutine that is not tied to the cancelled job, so it still
     * gets through.
     */
    fun cancelTrackBuilding() {
        buildJob?.cancel()
        viewModelScope.launch {
            mutableEvents.emit(TrackState.Canceled)
        }
    }

    private fun buildTrackPlayerParameters(unit: UnitModel, deviceTimeZone: ServerTime, since: Long, till: Long) {
        // Passing buildJob as the context makes this coroutine its child, so cancelling the build
        // stops it too; when buildJob is null, it runs directly under viewModelScope.
        viewModelScope.launch(buildJob ?: EmptyCoroutineContext) {
            val tracksData = loadTrackInfo(unit.id, since, till)
            // Throws if the build was cancelled during the load, so no Error or Success follows a
            // Canceled event.
            ensureActive()
            if (tracksData == null) {
                mutableEvents.emit(TrackState.Error)
            } else {
                // An unparsable speed mapping gives an empty marker list instead of stopping the
                // build.
                val markers = parseTrackSpeedColorMappings(unit.trackSpeed) ?: emptyList()
                val eventsToMark = listOf(
                    TrackEventMarker.REGISTERED_EVENTS,
                    TrackEventMarker.SPEEDING,
                    TrackEventMarker.FUEL_FILLING,
                    TrackEventMarker.FUEL_DRAINS,
                    TrackEventMarker.CHARGES,
                    TrackEventMarker.PARKING
                )
                val parameters = TrackPlayerParameters(
                    unit.id,
                    unit,
                    tracksData,
                    markers,
                    deviceTimeZone,
                    since,
                    till,
                    eventsToMark
                )
                val config = sessionRepository.getTrackCardConfig()
                ensureActive()
                // The analytics event is posted before Success is emitted, and its callback
                // ignores the result.
                postAnalytics.withEvent(AnalyticsEvent("tracks_executes", "track_exec_origin", "history_tab")).execute {}
                mutableEvents.emit(TrackState.Success(parameters, config))
            }
        }
    }

    /**
     * Turns the callback task into a suspending call, where a failure resumes with null.
     */
    private suspend fun loadServerTime(): ServerTime? = suspendCoroutine { cont ->
        loadServerTimeWithZone.execute {
            it.fold({
                cont.resume(null)
            }, { serverTime -> cont.resume(serverTime as ServerTime) })
        }
    }

    /**
     * Collects in viewModelScope and resumes with the first result, which is null on failure; the
     * bounds become seconds by integer division, so 90500 ms gives 90.
     */
    private suspend fun loadTrackInfo(id: Long, fromMs: Long, toMs: Long): TracksInfo? = suspendCoroutine { cont ->
        viewModelScope.launch {
            loadTrackInfo.invoke(
                id,
                fromMs / 1000,
                toMs / 1000
            ).collectLatest {
                it.fold({
                    cont.resume(null)
                }, { tracksInfo ->
                    cont.resume(tracksInfo)
                })
            }
        }
    }

    sealed interface TrackState {
        data class Success(val trackPlayerParameters: TrackPlayerParameters, val trackCardConfiguration: TrackCardConfigurationDomain) : TrackState
        data object Processing : TrackState
        data object Canceled : TrackState
        data object NoData : TrackState
        data object Error : TrackState
    }
}
