package app.video

import app.gateway.PlaybackController
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings

class FileStreamsSettingsProvider(private val settingsDataRepository: PlaybackController) {

    /**
     * Settings are looked up by unit id together with the file timestamp string.
     */
    fun getFileSettings(unitId: Long, fileTimestamp: String): UnitStreamsSettings? =
        settingsDataRepository.getStreamSettings(unitId, fileTimestamp)
}
