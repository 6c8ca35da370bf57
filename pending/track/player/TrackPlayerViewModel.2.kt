package track.player

import com.jalberix.wialon.domain.entities.UnitEvent
import app.failure.Failure
import app.usecase.Either
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.update
import app.tracks.TrackPoint
import kotlin.coroutines.Continuation

private fun TrackPlayerViewModel.loadTrackPointIndexSuspend(
  result: Either<Failure, Long>,
  continuation: Continuation<Long>
) {
  // Failures go to ZeroIntervalErrorCallback; a success resumes the caller with the index.
  result.fold(ZeroIntervalErrorCallback(continuation), LoadTrackPointIndexCallback(continuation))
}

private class LoadTrackPointIndexCallback(private val continuation: Continuation<Long>) :
  (Long) -> Unit {
  override fun invoke(trackPointIndex: Long) {
    continuation.resumeWith(Result.success(trackPointIndex))
  }
}

private fun TrackPlayerViewModel.loadTrackPointPortionSuspend(
  result: Either<Failure, List<TrackPoint>>,
  continuation: Continuation<List<TrackPoint>>
) {
  result.fold(
      FailureToEmptyTrackPointsCallback(continuation), LoadTrackPointPortionCallback(continuation)
  )
}

/**
 * A failed load resumes with an empty list, so callers cannot tell a failure from a portion with
 * no points.
 */
private class FailureToEmptyTrackPointsCallback(
  private val continuation: Continuation<List<TrackPoint>>
) : (Failure) -> Unit {
  override fun invoke(failure: Failure) {
    continuation.resumeWith(Result.success(emptyList()))
  }
}

private class LoadTrackPointPortionCallback(
  private val continuation: Continuation<List<TrackPoint>>
) : (List<TrackPoint>) -> Unit {
  override fun invoke(trackPointPortion: List<TrackPoint>) {
    continuation.resumeWith(Result.success(trackPointPortion))
  }
}

private fun TrackPlayerViewModel.loadUnitEventsSuspend(
  result: Either<Failure, List<UnitEvent>>,
  continuation: Continuation<List<UnitEvent>>
) {
  result.fold(
      FailureToEmptyUnitEventsCallback(continuation), LoadUnitEventsCallback(continuation)
  )
}

/**
 * As with track points, a failure resumes with an empty event list rather than an exception.
 */
private class FailureToEmptyUnitEventsCallback(
  private val continuation: Continuation<List<UnitEvent>>
) : (Failure) -> Unit {
  override fun invoke(failure: Failure) {
    continuation.resumeWith(Result.success(emptyList()))
  }
}

private class LoadUnitEventsCallback(
  private val continuation: Continuation<List<UnitEvent>>
) : (List<UnitEvent>) -> Unit {
  override fun invoke(unitEvents: List<UnitEvent>) {
    continuation.resumeWith(Result.success(unitEvents))
  }
}

/**
 * Sets the flag to false, so the left indicator is hidden.
 */
private fun TrackPlayerViewModel.showTimelineScrollIndicatorSuspend1() {
  return state.update {
    it.copy(showLeftScrollIndicator = false)
  }
}

/**
 * Sets the flag to false, so the right indicator is hidden.
 */
private fun TrackPlayerViewModel.showTimelineScrollIndicatorSuspend2() {
  return state.update {
    it.copy(showRightScrollIndicator = false)
  }
}

// Runs the queued loading tasks one after another, in the order they were sent.
private suspend fun TrackPlayerViewModel.startMovingStatusLoadingTaskConsumerSuspend(
  tasks: Channel<suspend () -> Unit>
) {
  // Each task finishes before the next starts. The loop waits while the channel is empty, ends
  // only when it is closed, and stops at the first task that throws.
  for (task in tasks) {
    task()
  }
}
