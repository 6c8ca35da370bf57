/*
 * Drives the live-stream screen by reading a unit's stream settings from
 * UnitStreamsSettingsProvider and passing them to the view. loadSettings should run first: it
 * starts unit-location loading when the main map is visible, and registers subscribeOnce handlers
 * for UNIT_UPDATE and VIDEO_SETTINGS_UPDATED that push the current unit or fresh settings to the
 * view. refresh unsubscribes both event types. startStream works out whether the map shows on full
 * screen, opens the stream through Navigator and posts an analytics event.
 */
package com.jalberix.wialon.presentation.video.pelveto.livestream

import app.event.EventSubscriber
import app.event.EventType
import app.model.UnitModel
import app.mapping.toUnit
import app.navigation.EventRegistry
import app.navigation.Navigator
import app.usecase2.CurrentUnitProvider
import app.usecase2.PostAnalyticsEvent
import app.video.ItemParametersLoader
import app.video.UnitStreamsSettingsProvider
import com.jalberix.wialon.domain.entities.AnalyticsEvent

internal class LivestreamPresenter(
    private var getVideoUnitForMap: CurrentUnitProvider,
    private val subscriber: EventSubscriber,
    private val navigator: Navigator,
    private val getUnitStreamsSettings: UnitStreamsSettingsProvider,
    private val listenUnitLocation: ItemParametersLoader,
    private val analyticsPostEvent: PostAnalyticsEvent,
) : EventRegistry<LiveStreamView>(subscriber), LiveStreamPresenter {

    override fun destroy() {
        super.destroy()
    }

    /**
     * Checks in order: the matching camera's isMapVisibleOnFullScreen, then the unit's
     * isMainMapVisible, then false. For example, if camera 3 is missing from camerasList and
     * isMainMapVisible is true, the result is true.
     */
    private fun isCameraMapVisible(unitId: Long, cameraId: Int, cameraName: String): Boolean {
        val settings = getUnitStreamsSettings.getSettings(unitId)
        return settings?.camerasList?.find {
            it.id == cameraId
        }?.isMapVisibleOnFullScreen ?: settings?.isMainMapVisible ?: false
    }

    /**
     * The map flag is resolved before navigating, and the analytics event is posted after the
     * stream is opened.
     */
    override fun startStream(streamLink: String?, unitId: Long, cameraId: Int, cameraName: String, listener: UnitLiveStreamFragment) {
        navigator.openLiveStream(streamLink, unitId, cameraId, cameraName, isCameraMapVisible(unitId, cameraId, cameraName), listener)
        analyticsPostEvent.postEvent(AnalyticsEvent("full_screen_video", "full_screen_tab", "live"))
    }

    /**
     * Only the model's id is used here, to look up and push its stream settings again.
     */
    override fun showMessage(unitModel: UnitModel) {
        pushSettings(unitModel.id)
    }

    override fun loadSettings(unitId: Long) {
        getUnitStreamsSettings.getSettings(unitId)?.let {
            if (it.isMainMapVisible){
                // Both outcomes are ignored, so failures are not reported.
                listenUnitLocation.withArgs(unitId, true).execute {
                    // Both outcomes are ignored
                    it.fold({

                    },{

                    })
                }
                // With the main map visible, each unit update reloads the current unit into the
                // view.
                subscribeOnce(EventType.UNIT_UPDATE){
                    loadUnit(unitId)
                }
            }
        }

        // After a settings change, the UNIT_UPDATE subscription is added or dropped to match the
        // new isMainMapVisible value. Settings are then pushed whether or not that subscription
        // changed.
        subscribeOnce(EventType.VIDEO_SETTINGS_UPDATED) {
            getUnitStreamsSettings.getSettings(unitId)?.let {
                if (it.isMainMapVisible){
                    subscribeOnce(EventType.UNIT_UPDATE){
                        loadUnit(unitId)
                    }
                }
                else{
                    unsubscribe(EventType.UNIT_UPDATE)
                }
            }
            pushSettings(unitId)
        }
    }

    override fun refresh() {
        unsubscribe(EventType.UNIT_UPDATE)
        unsubscribe(EventType.VIDEO_SETTINGS_UPDATED)
    }

    /**
     * Nothing reaches the view when no view is attached or the settings are null.
     */
    private fun pushSettings(unitId: Long) {
        withView {
            getUnitStreamsSettings.getSettings(unitId)?.let(it::showSettings)
        }
    }

    /**
     * Takes the provider's current unit and maps it with toUnit. A null result leaves the view
     * untouched.
     */
    fun loadUnit(unitId: Long){
        getVideoUnitForMap.getCurrentUnit()?.toUnit().let { unit ->
            withView { view ->
                if (unit != null) view.showMessage(unit)
            }
        }
    }
}
