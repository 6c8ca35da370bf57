/*
 * Presenter for the video timeline screen. It stores per-camera map visibility, moves the shown
 * unit to the position recorded at a chosen time, and submits save requests for a video interval.
 * Save results arrive as an Either and go to the view, when one is attached, and to an analytics
 * event carrying true or false. Settings are read from and written back to AppSettings, and the
 * current unit and its positions come from injected providers.
 */
package app.playback

import app.event.EventSubscriber
import app.failure.Failure
import app.mapping.toPosition
import app.mapping.toUnit
import app.model.UnitModel
import app.monitoring.AppSettings
import app.navigation.EventRegistry
import app.usecase.Either
import app.usecase2.CurrentUnitProvider
import app.usecase2.PostAnalyticsEvent
import app.video.ItemPositionProvider
import app.video.SubmitVideoRecord
import com.jalberix.wialon.domain.entities.AnalyticsEvent

class PlaybackPresenter(
    private var getVideoUnitForMap: CurrentUnitProvider,
    private val sessionLocal: AppSettings,
    private val subscriber: EventSubscriber,
    private val getPositionForPlayback: ItemPositionProvider,
    private val savePlayback: SubmitVideoRecord,
    private val analyticsPostEvent: PostAnalyticsEvent) : EventRegistry<VideoTimelineView>(subscriber), VideoTimelineInteractor{
    override fun setPlayback(isMapVisible: Boolean, unitId: Long, cameraId: Int) {
        // Only existing settings are changed. The flag is set on the camera with the matching id,
        // and the whole object is written back even if no camera matched.
        sessionLocal.getStreamsSettings(unitId)?.let {
            it.camerasList?.firstOrNull { it.id == cameraId }?.isMapOnFullScreenVisible = isMapVisible
            sessionLocal.setStreamsSettingsFor(unitId, it)
        }
    }

    override fun onTimeSelected(time: Long) {
        //Nothing
    }

    override fun seekTo(time: Long) {
        // The view is updated only when a current unit exists and a position is found for the
        // given time.
        val unit = getVideoUnitForMap.getCurrentUnit()?.toUnit()
        unit?.apply {
            this.position = getPositionForPlayback.findPosition(time)?.toPosition()
        }

        if (unit?.position != null) {
            ifViewAttached {
                notifyUnitPosition(unit, it)
            }
        }
    }

    private fun notifyUnitPosition(unit: UnitModel, view: VideoTimelineView): kotlin.Unit {
        view.showUnit(unit)
        return kotlin.Unit
    }

    override fun loadUnit() {
        // Only posts a fixed analytics event, and nothing is loaded here.
        analyticsPostEvent.postEvent(AnalyticsEvent("map_display_change", "map_display_tab", "playback"))
    }

    /**
     * Saving runs only when eventTime, startTime and duration are all given. Any null skips the request without
     * notifying the view.
     */
    override fun loadVideoTimeline(unitId: Long, camId: Int, tag: String, eventTime: Long?, startTime: Long?, duration: Int?) {
        if (eventTime != null && startTime != null && duration != null) {
            savePlayback.withArgs(unitId, tag, camId, eventTime, startTime, duration)
                .execute { handleSaveResult(this, it) }
        }
    }

    /**
     * The left side of the Either is a failure and the right side a success. Each updates the view
     * if it is attached, then records the outcome.
     */
    private fun handleSaveResult(presenter: PlaybackPresenter, either: Either<Failure, Unit>) = either.fold(
        { handleSaveFailure(presenter, it) },
        { handleSaveSuccess(presenter, it) }
    )

    private fun handleSaveFailure(presenter: PlaybackPresenter, failure: Failure) {
        presenter.ifViewAttached {
            showSaveFailure(it)
        }
        presenter.sendFileSavedEvent(false)
    }

    private fun showSaveFailure(view: VideoTimelineView): kotlin.Unit {
        // A failed save switches the view to its empty state.
        view.showEmptyState()
        return kotlin.Unit
    }

    private fun handleSaveSuccess(presenter: PlaybackPresenter, success: Unit) {
        presenter.ifViewAttached {
            showSaveSuccess(it)
        }
        presenter.sendFileSavedEvent(true)
    }

    private fun showSaveSuccess(view: VideoTimelineView): kotlin.Unit {
        // A successful save puts the view into its loading state.
        view.showLoading()
        return kotlin.Unit
    }
    private fun sendFileSavedEvent(result: Boolean) {
        // The result of this analytics call is discarded through ignoreResult.
        analyticsPostEvent.withEvent(
            AnalyticsEvent(
                "video_playback_save_file",
                "is_video_playback_file_saved",
                result.toString()
            )
        )
            .execute(this::ignoreResult)
    }

    private fun ignoreResult(either: Either<Failure, Unit>) {}

}
