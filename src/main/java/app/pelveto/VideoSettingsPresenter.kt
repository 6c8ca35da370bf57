/*
 * Keeps per-unit video stream settings in step with a unit's camera list and hands them to the
 * video view, the settings screen and analytics. loadUnit rebuilds the stored settings from the
 * unit's cameras while keeping earlier visibility choices. updateStreamSettings saves what the
 * view sends back. openLiveStream reads those stored settings again, so it expects loadUnit or
 * updateStreamSettings to have saved them for that unit first. Analytics posts run alongside each
 * action, and their results are discarded.
 */
package app.pelveto

import app.event.EventSubscriber
import app.model.UnitModel
import app.navigation.EventRegistry
import app.navigation.Navigator
import app.failure.Failure
import app.usecase.Either
import app.usecase2.PostAnalyticsEvent
import app.video.UnitStreamsSettingsProvider
import app.video.UnitStreamsSettingsSaver
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.video.StreamCamera
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings

class VideoSettingsPresenter(
    private val subscriber: EventSubscriber,
    private val saveUnitStreamsSettings: UnitStreamsSettingsSaver,
    private val getUnitStreamsSettings: UnitStreamsSettingsProvider,
    private val analyticsPostEvent: PostAnalyticsEvent,
    private val appNavigator: Navigator
) : EventRegistry<UnitVideoView>(subscriber), UnitVideoPresenter {

    /**
     * The stored settings are read before the save, so the "camera_enable" event fires only when
     * settings already exist and their camera list differs from the incoming one; the save runs in
     * every case.
     */
    override fun updateStreamSettings(unitId: Long, unitStreamsSettings: UnitStreamsSettings) {
        val settings = getUnitStreamsSettings.getSettings(unitId)
        settings
            ?.camerasList
            ?.takeIf { it != unitStreamsSettings.camerasList }
            ?.let {
                analyticsPostEvent
                    .withEvent(AnalyticsEvent("camera_enable", "video_tab", "live"))
                    .execute(::onCameraEnablePosted)
            }
        saveUnitStreamsSettings.saveSettings(unitId, unitStreamsSettings)
    }

    override fun openLiveStream(unitModel: UnitModel) {
        val presenter = this
        // pushSettingsToView uses !! on the stored settings, so calling this for a unit with
        // nothing saved throws.
        withView {
            pushSettingsToView(
                unitModel,
                presenter,
                it
            )
        }
    }

    /**
     * The analytics event is posted even when the unit has no video settings and no navigation
     * happens.
     */
    override fun openVideoSettings(unit: UnitModel) {
        analyticsPostEvent.withEvent(AnalyticsEvent("video_settings"))
            .execute(::onVideoSettingsPosted)
        unit.videoSettings?.let {
            appNavigator.openVideoSettingsFor(
                unit.id,
                it
            )
        }
    }

    override fun loadUnit(unitModel: UnitModel) {
        saveSettings(unitModel)
    }

    override fun onTabSelected() {
        analyticsPostEvent.withEvent(AnalyticsEvent("switch_video_tab"))
            .execute(::onVideoTabPosted)
    }

    /**
     * Rebuilds settings from the unit's current cameras, so stored cameras missing from the unit
     * are dropped. The map defaults to visible. The fourth StreamCamera argument is bit 0 of
     * flags: flags 5 gives 5 and 1 = 1, true; flags 4 gives false.
     */
    private fun buildSettings(
        unit: UnitModel,
        settings: UnitStreamsSettings?
    ): UnitStreamsSettings {
        val unitStreamsSettings = UnitStreamsSettings()
        unitStreamsSettings.isMainMapVisible = settings?.isMainMapVisible ?: true
        unit.videoSettings?.cameras?.forEach { camera ->
            val streamCamera = settings?.camerasList?.find { it.id == camera.id }
            // A camera with no stored choice is visible; whether it is listed is up to isEnabled.
            unitStreamsSettings.camerasList.add(
                StreamCamera(
                    camera.id,
                    camera.name,
                    streamCamera?.isVisible ?: true,
                    (camera.flags and 1) != 0
                )
            )
        }
        return unitStreamsSettings
    }

    private fun saveSettings(unit: UnitModel) {
        val newSettings: UnitStreamsSettings = buildSettings(unit, getUnitStreamsSettings.getSettings(unit.id))
        saveUnitStreamsSettings.saveSettings(unit.id, newSettings)
    }

    private fun pushSettingsToView(
        unit: UnitModel,
        presenter: VideoSettingsPresenter,
        it: UnitVideoView
    ) {
        it.showStreamSettings(unit.id, presenter.getUnitStreamsSettings.getSettings(unit.id)!!)
    }

    /**
     * These callbacks ignore the result, so a failed analytics post changes nothing here.
     */
    private fun onVideoSettingsPosted(it: Either<Failure, Unit>) {}

    private fun onVideoTabPosted(it: Either<Failure, Unit>) {}

    private fun onCameraEnablePosted(it: Either<Failure, Unit>) {}

    companion object

}
