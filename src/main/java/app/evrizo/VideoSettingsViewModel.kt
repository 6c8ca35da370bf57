/*
 * Holds state for a unit's video settings screen: the selected tab and whether any camera is
 * enabled, both exposed as read-only state flows. The camera flag is recomputed from the current
 * unit's stored stream settings on subscribe and each time a video-settings-updated event arrives,
 * and it is cleared on unsubscribe. Callers must set unit before loading or saving, because with
 * no unit those calls do nothing. Loading fetches file intervals, maps them onto the unit, and
 * calls the callback on both the failure and success branches.
 */
package app.evrizo

import androidx.lifecycle.ViewModel
import app.event.EventSubscriber
import app.event.EventType
import app.gateway.PlaybackController
import app.mapping.toVideoSettings
import app.model.UnitModel
import app.evrizo.UnitVideoTab.VideoTabType
import app.usecase2.PostAnalyticsEvent
import app.video.UnitFileIntervalsLoader
import app.video.UnitStreamsSettingsSaver
import app.video.files.Period
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class VideoSettingsViewModel  (
    private val loadVideoSettings: UnitFileIntervalsLoader,
    private val settingsRepository: PlaybackController,
    private val saveUnitStreamsSettings: UnitStreamsSettingsSaver,
    private val analyticsPostEvent: PostAnalyticsEvent,
    private val eventSubscriber: EventSubscriber
) : ViewModel() {

    private val selectedTabState = MutableStateFlow(VideoTabType.LIVE_STREAM)
    val selectedTabFlow: StateFlow<VideoTabType> = selectedTabState.asStateFlow()

    private val camerasEnabledState = MutableStateFlow(false)
    val camerasEnabledFlow: StateFlow<Boolean> = camerasEnabledState.asStateFlow()



    private var subscriptionId: String? = null

    var unit: UnitModel? = null
    var videoMode: Period = Period.ALL
    var cameraFilter: String? = null

    /**
     * Read from the controller again on every access, so it reflects the latest stored settings;
     * it is null when no unit is set.
     */
    val unitSettings: UnitStreamsSettings?
        get() = unit?.let {
            settingsRepository.getUnitStreamsSettings(it.id)
        }

    private fun updateCamerasEnabled() {
        // No unit, or no stored settings for it, counts as no camera enabled.
        val settings = unitSettings ?: return run {
            camerasEnabledState.value = false
        }
        val cameras = settings.camerasList

        camerasEnabledState.value = if (cameras.isNullOrEmpty()) {
            false
        } else {
            cameras.find { it.isEnabled } != null
        }

    }

    fun resetCameraFilter() {
        cameraFilter = null
        videoMode = Period.ALL
    }


    fun subscribe() {
        updateCamerasEnabled()
        // Repeated calls refresh the flag above but never register a second listener.
        if (subscriptionId != null) return

        subscriptionId = eventSubscriber.subscribe(EventType.VIDEO_SETTINGS_UPDATED) {
            updateCamerasEnabled()
        }
    }

    fun unsubscribe() {
        camerasEnabledState.value = false

        subscriptionId?.let {
            eventSubscriber.unsubscribe(it)
            subscriptionId = null
        }
    }

    fun selectTab(type: VideoTabType) {
        selectedTabState.value = type
    }

    fun loadSettings(onVideoSettingsLoaded: () -> Unit) {
        unit?.let {
            loadVideoSettings.withArgs(unitId = it.id).execute { resource ->
                resource.fold(
                    {
                        onVideoSettingsLoaded()
                    },
                    { videoSettings ->
                        @Suppress("UNCHECKED_CAST")
                        unit?.videoSettings = toVideoSettings(videoSettings as List<Triple<Int?, Int, String?>>)
                        onVideoSettingsLoaded()
                    },
                )
            }
        }
    }

    fun saveSettings(settingsToSave: UnitStreamsSettings) {
        unit?.let {
            val savedSettings = settingsRepository.getUnitStreamsSettings(it.id)
            val savedCameras = savedSettings?.camerasList
            val newCameras = settingsToSave.camerasList
            // The event is posted only when settings were already stored and the camera list
            // differs from the new one, so a first save with nothing stored posts nothing; the
            // save below runs in every case.
            if (savedCameras != null && savedCameras != newCameras) {
                analyticsPostEvent.withEvent(
                    AnalyticsEvent(
                        event = "camera_enable",
                        parameter = "video_tab",
                        value = "live"
                    )
                ).execute {}
            }
            saveUnitStreamsSettings.saveSettings(it.id, settingsToSave)
        }
    }
}
