package app.video

import app.gateway.UnitStreamsStore
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings

class FileStreamsSettingsSaver(private val settingsDataRepository: UnitStreamsStore) {

    /**
     * Stored under the unit id and file timestamp, the same key that getFileSettings reads.
     */
    fun saveFileSettings(unitId: Long, fileTimestamp: String, settings: UnitStreamsSettings) {
        settingsDataRepository.saveStreamSettings(unitId, fileTimestamp, settings)
    }
}
