package app.video

import app.gateway.PlaybackController
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings

class UnitStreamsSettingsProvider(private val settingsDataRepository: PlaybackController) {

    /**
     * Reads settings for the whole unit; per-file settings come from FileStreamsSettingsProvider.
     */
    fun getSettings(unitId: Long): UnitStreamsSettings? = settingsDataRepository.getUnitStreamsSettings(unitId)
}
