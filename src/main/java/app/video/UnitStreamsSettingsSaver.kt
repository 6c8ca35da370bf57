package app.video

import app.gateway.PlaybackController
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings

class UnitStreamsSettingsSaver(private val settingsDataRepository: PlaybackController) {

    /**
     * Writes settings for the whole unit; per-file settings go through FileStreamsSettingsSaver.
     */
    fun saveSettings(unitId: Long, settings: UnitStreamsSettings) {
        settingsDataRepository.putUnitStreamsSettings(unitId, settings)
    }
}
