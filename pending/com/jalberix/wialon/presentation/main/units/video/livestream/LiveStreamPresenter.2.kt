/*
 * Merges a unit's camera list with stored live-stream settings, saves the result and hands it to
 * the view through withView. loadUnit runs the merge; between startStreaming and stopStreaming, a
 * settings-updated event makes the presenter send the stored settings to the view again.
 * playStream opens the full-screen player with a map flag read from the stored settings, then
 * posts an analytics event.
 */
package com.jalberix.wialon.presentation.main.units.video.livestream

import app.usecase2.PostAnalyticsEvent
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.video.StreamCamera
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import app.event.EventSubscriber
import app.event.EventType
import app.model.UnitModel
import app.navigation.EventRegistry
import app.navigation.Navigator
import app.video.UnitStreamsSettingsProvider
import app.video.UnitStreamsSettingsSaver

class LiveStreamPresenter(
    eventSubscriber: EventSubscriber,
    private val navigator: Navigator,
    private val saveUnitStreamsSettings: UnitStreamsSettingsSaver,
    private val getUnitStreamsSettings: UnitStreamsSettingsProvider,
    private val analyticsPostEvent: PostAnalyticsEvent
) : EventRegistry<LivestreamView>(eventSubscriber), LivestreamPresenter {

    /**
     * Starts from a fresh settings object, so cameras no longer on the unit drop out. The main map
     * stays visible unless a stored value is false, so having no stored settings gives true.
     */
    private fun buildSettingsFromUnit(
        unit: UnitModel,
        loadedSettings: UnitStreamsSettings?
    ): UnitStreamsSettings {
        val newSettings = UnitStreamsSettings()
        newSettings.isMainMapVisible = loadedSettings?.isMainMapVisible != false

        unit.videoSettings?.cameras?.forEach {
            val loadedCamera = loadedSettings?.camerasList?.find { lcl ->
                lcl.id == it.cameraId
            }
            // Bit 0 of the flags gives the default: flags 3 gives true and flags 2 gives false. A
            // stored camera with the same id keeps its own visibility, and the bit is passed as
            // the last argument in both cases.
            val isCameraVisible = it.flags and 1 != 0
            newSettings.camerasList.add(
                StreamCamera(
                    it.cameraId,
                    it.cameraName,
                    loadedCamera?.isVisible ?: isCameraVisible,
                    isCameraVisible
                )
            )
        }
        return newSettings
    }

    private fun saveUnitSettings(unit: UnitModel) {
        // Stored settings are read before the rebuild so that saved choices carry over into the
        // new object.
        val loadedSettings = getUnitStreamsSettings.getSettings(unit.id)
        val newSettings = buildSettingsFromUnit(unit, loadedSettings)
        saveUnitStreamsSettings.saveSettings(unit.id, newSettings)
        notifyViewSettings(unit.id)
    }

    override fun loadUnit(unit: UnitModel) = saveUnitSettings(unit)

    override fun startStreaming(unitId: Long) {
        // Pair this with stopStreaming, which removes the subscription by event type.
        subscribeOnce(EventType.VIDEO_SETTINGS_UPDATED) {
            notifyViewSettings(unitId)
        }
    }

    private fun notifyViewSettings(unitId: Long) = withView {

        // Settings are read again on each call, so the view gets what was last saved; if nothing
        // is stored, the view is not called.
        val actualSettings = getUnitStreamsSettings.getSettings(unitId)
        if (actualSettings != null) {
            it.onStreamsSettings(actualSettings)
        }
    }

    override fun playStream(
        url: String?,
        unitId: Long,
        cameraId: Int,
        cameraName: String,
        listener: LivestreamFragment
    ) {
        navigator.openLiveStream(
            url, unitId, cameraId, cameraName,
            isCameraMapVisible(unitId, cameraId), listener)
        analyticsPostEvent.postEvent(AnalyticsEvent("full_screen_video",
            "full_screen_tab", "live"))
    }

    private fun isCameraMapVisible(unitId: Long, cameraId: Int): Boolean {
        // Uses the camera's own value first, then the unit's main-map flag, then false, so with no
        // stored settings the player opens without the map.
        val actualSettings = getUnitStreamsSettings.getSettings(unitId)
        val streamCamera = actualSettings?.camerasList?.find { it.id == cameraId }
        return streamCamera?.isMapVisibleOnFullScreen
            ?: (actualSettings?.isMainMapVisible ?: false)
    }

    override fun stopStreaming() {
        unsubscribe(EventType.VIDEO_SETTINGS_UPDATED)
    }

    companion object

}
