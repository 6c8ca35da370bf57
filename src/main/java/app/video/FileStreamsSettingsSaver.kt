package app.video

import app.gateway.PlaybackController
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings

class FileStreamsSettingsSaver(private val settingsDataRepository: PlaybackController) {

    /**
     * Stored under the unit id and file timestamp, the same key that getFileSettings reads.
     */
    fun saveFileSettings(unitId: Long, fileTimestamp: String, settings: UnitStreamsSettings) {
        settingsDataRepository.saveStreamSettings(unitId, fileTimestamp, settings)
    }
}
