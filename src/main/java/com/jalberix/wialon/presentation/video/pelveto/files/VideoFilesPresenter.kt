/*
 * A presenter that turns requests from the video files screen into use-case calls. It loads data
 * for a time range and shows the current unit once a position is found for it. It saves per-file
 * camera visibility, posting an analytics event when a stored camera list changes, and opens
 * full-screen playback. It also reloads streams before applying visibility to the view. Views are
 * reached through withView, and most use-case results are discarded through ignoreResult.
 */
package com.jalberix.wialon.presentation.video.pelveto.files

import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import app.rating2.LaunchCounter
import app.event.EventSubscriber
import app.failure.Failure
import app.mapping.toPosition
import app.mapping.toUnit
import app.model.UnitModel
import app.model.VideoFilesModel
import app.navigation.EventRegistry
import app.navigation.Navigator
import app.usecase.Either
import app.usecase2.CurrentUnitProvider
import app.usecase2.PostAnalyticsEvent
import app.video.FileStreamsSettingsProvider
import app.video.FileStreamsSettingsSaver
import app.video.ItemParametersLoader
import app.video.ItemPositionProvider
import app.video.StoreItemSettings

class VideoFilesPresenter(
    private var getVideoUnitForMap: CurrentUnitProvider,
    private val subscriber: EventSubscriber,
    private val navigator: Navigator,
    private val loadUnitLocations: StoreItemSettings,
    private val getPositionForFiles: ItemPositionProvider,
    private val saveVideoFilesVisibilitySettings: FileStreamsSettingsSaver,
    private val getVideoFilesCameraVisibilitySettings: FileStreamsSettingsProvider,
    private val analyticsPostEvent: PostAnalyticsEvent,
    private val listenUnitLocation: ItemParametersLoader,
    private val increaseVideoClickCount: LaunchCounter
) : EventRegistry<UnitVideoView>(subscriber), UnitVideoSettingsPresenter {

    override fun loadFilesForRange(unitId: Long, timeFrom: Long, timeTo: Long) {
        loadUnitLocations.withArgs(unitId, timeFrom, timeTo)
            .execute(ignoreResult)
    }

    override fun loadUnitStreams(unitId: Long) {

        // A current unit is a precondition, because the non-null assertion throws when
        // getCurrentUnit returns null.
        val unit = getVideoUnitForMap.getCurrentUnit()!!.toUnit()
        unit.position = getPositionForFiles.findPosition(unitId)?.toPosition()
        // Without a position the unit is not shown at all.
        if (unit.position != null) {
            withView { view ->
                bindUnit(unit, view)
            }
        }
    }

    private fun bindUnit(unit: UnitModel, view: UnitVideoView) {
        view.showUnit(unit)
    }

    override fun applyStreamSettings(unitId: Long, fileTimestamp: String, settings: UnitStreamsSettings) {
        val vHistory = getVideoFilesCameraVisibilitySettings.getFileSettings(unitId, fileTimestamp)
        // The event is posted only when stored settings with a non-null camera list exist and
        // differ from the new list; a file's first save posts nothing.
        if (vHistory != null && vHistory.camerasList != null && vHistory.camerasList != settings.camerasList) {
            analyticsPostEvent.withEvent(
                AnalyticsEvent(
                    "camera_enable",
                    "video_tab",
                    "files"
                )
            ).execute(ignoreResult)
        }
        // The settings are saved whether or not the event was posted.
        saveVideoFilesVisibilitySettings.saveFileSettings(unitId, fileTimestamp, settings)
    }

    override fun requestFilesPage(videoFilesModel: VideoFilesModel, unit: UnitModel, showMap: Boolean, currentProgress: Int, autoPlay: Boolean) {
        navigator.openVideoFile(videoFilesModel, unit, showMap, currentProgress, autoPlay)
        analyticsPostEvent.postEvent(
            AnalyticsEvent(
                "full_screen_video",
                "full_screen_tab",
                "files"
            )
        )
    }

    override fun setStreamVisibility(unitId: Long, fileTimestamp: String, visible: Boolean) {
        // The settings are read before the asynchronous load, so the view receives them as they
        // were stored at the time of this call.
        val settings = getVideoFilesCameraVisibilitySettings.getFileSettings(unitId, fileTimestamp)
        listenUnitLocation.withArgs(unitId, true)
            .execute {
                onStreamsRequested(settings, visible, it)
            }
    }

    override fun setTagFilter(daysFromToday: String) {
        // Each call counts a launch and posts the event with daysFromToday as its last value.
        increaseVideoClickCount.countLaunch()
        analyticsPostEvent.withEvent(
            AnalyticsEvent(
                "watch_video_files",
                "video_file_offset",
                daysFromToday
            )
        ).execute(ignoreResult)
    }

    /**
     * The getter builds a new no-op lambda on each access.
     */
    private val ignoreResult: (Any) -> Unit get() = { /* ignore */ }

    private fun ignoreError(failure: Failure) {
        //-no op-
    }

    private fun onStreamsRequested(
        settings: UnitStreamsSettings?, visible: Boolean,
        it: Either<Failure, List<*>>
    ) {
        // Failures are dropped; on success the loaded list is not used further and only triggers
        // applying the settings.
        it.fold(::ignoreError) {
            onStreamsLoaded(settings, visible, it)
        }
    }

    private fun onStreamsLoaded(settings: UnitStreamsSettings?, visible: Boolean, it: List<*>) {
        val unit = getVideoUnitForMap.getCurrentUnit()?.toUnit()
        withView { view ->
            applySettings(unit, settings, visible, view)
        }
    }

    private fun applySettings(unit: UnitModel?, settings: UnitStreamsSettings?, visible: Boolean, view: UnitVideoView) {
        // The unit only gates the call and is not passed to the view.
        if (unit != null) {
            view.applyStreamsSettings(settings, visible)
        }
    }
}
