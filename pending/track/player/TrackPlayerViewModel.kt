package track.player

import app.track2.TrackPlayerParameters
import app.usecase.Either
import app.failure.Failure
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.domain.entities.reports.ReportsSettings
import com.jalberix.wialon.domain.entities.tracks.TracksInfo
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref

class TrackPlayerViewModel constructor(
    private val state: MutableStateFlow<TrackPlayerUiState> = MutableStateFlow(
        TrackPlayerUiState()
    )
) {
    private lateinit var trackPlayerParameters: TrackPlayerParameters
    private suspend fun movingStatusLoadingTask(timestampSec: Long) {
        checkMovingStatus(timestampSec)
    }

    private suspend fun checkPointAction(checkUnitPosition: Either<Failure, Position>) {
        checkUnitPosition.fold(::ignoreError, ::onPosition)
    }

    private fun onPosition(position: Position) {
        val unitTimeFormatter = SimpleDateFormat("[HH:mm dd.MM.yy]", Locale.US).apply {
            timeZone = trackPlayerParameters.serverTime.timeZone
        }

        // Position time is in seconds and seeking takes milliseconds, e.g. 120 becomes 120000.
        seekToTimestamp(position.time * 1000)
    }

    /**
     * Failures are dropped and leave the state unchanged.
     */
    private fun ignoreError(failure: Failure) {}

    // Invokes the callback only when the playback point's position changes.
    private inner class PositionCollector(
        private val last: Ref.ObjectRef<Position?>,
        private val onChange: (Position?) -> Unit
    ) : FlowCollector<TrackPlayerUiState> {
        /**
         * Comparison uses equals, so a switch to or from null counts as a change. The last
         * position is stored only after onChange returns, so a throwing callback is retried on the
         * next emission.
         */
        override suspend fun emit(value: TrackPlayerUiState) {
            val position = value.trackPlaybackPoint?.position
            if (last.element != position) {
                onChange(position)
                last.element = position
            }
        }
    }

    private suspend fun trackEventsLoader(
        loadedEvents: Either<Failure, List<UnitEvent>>,
        onLoad: (List<UnitEvent>) -> Unit
    ) {
        loadedEvents.fold(::ignoreError, onLoad)
    }

    private suspend fun trackInfoLoader(
        tracksLoadResult: Either<Failure, TracksInfo>,
        callback: (TracksInfo) -> Unit
    ) {
        tracksLoadResult.fold(::ignoreError, callback)
    }

    suspend fun init(trackPlayerParameters: TrackPlayerParameters, trackZoom: TrackZoom) {
        coroutineScope {
            val maxIntervalTask = async { loadMaxTrackPointIntervalOf(trackPlayerParameters.unitId) }
            val unitEventsTask = async { loadUnitEventsOf() }
            val trackPointsTask = async { loadTrackPointPortionOf(trackPlayerParameters.unit, 0) }
            // All three loads run in parallel and are awaited before anything is applied, so the
            // parameters are never left half-updated; if one load throws, the scope cancels the
            // others and init rethrows.
            val maxTrackPointIntervalInSec = maxIntervalTask.await()
            val unitEvents = unitEventsTask.await()
            val trackPointPortion = trackPointsTask.await()
            trackPlayerParameters.setMaxGapSec(maxTrackPointIntervalInSec)
            trackPlayerParameters.setUnitEvents(unitEvents)
            trackPlayerParameters.mergeTrackPoints(trackPointPortion)
            state.update {
                it.copy(
                    isTrackLoaded = true,
                    totalEventsUnit = unitEvents.size,
                    currentCoordinateTimeIntervals = getTimeIntervalsOf(trackZoom)
                )
            }
            checkTrackPlaybackPointOf(trackPlayerParameters.alignedFromInMs)
        }
    }

    private suspend fun maxMessagesIntervalOf(): Int {
        // Resumes exactly once, using 1800 when the settings fail to load or have no interval. If
        // the callback never fires, this suspends forever.
        return suspendCoroutine { continuation: Continuation<Int> ->
            getReportsSettings { settings: Either<Failure, ReportsSettings> ->
                settings.fold(
                    { _: Failure ->
                        continuation.resume(1800)
                    },
                    { reportsSettings -> continuation.resume(reportsSettings.maxMessagesInterval ?: 1800) }
                )
            }
        }
    }

    /**
     * Resumes immediately with 0.
     */
    private suspend fun zeroIntervalOnError(): Long {
        return suspendCoroutine {
            it.resume(0L)
        }
    }
}
