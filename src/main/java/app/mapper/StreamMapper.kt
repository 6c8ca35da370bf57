package app.mapper

import com.jalberix.wialon.data.repository.StreamCameraData
import com.jalberix.wialon.data.repository.UnitStreamsSettingsData
import com.jalberix.wialon.domain.entities.video.StreamCamera
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings

/**
 * A field-for-field copy. No values are changed or defaulted.
 */
fun StreamCameraData.toStreamCamera(): StreamCamera = StreamCamera(
    id = id,
    name = name,
    isVisible = isVisible,
    isEnabled = isEnabled,
    isMapOnFullScreenVisible = isMapOnFullScreenVisible
)

fun UnitStreamsSettingsData.toUnitStreamsSettings(): UnitStreamsSettings = UnitStreamsSettings(
    isMapVisible = isMapVisible,
    camerasList = camerasList.toStreamCameraList().toList()
)

fun Collection<StreamCameraData>.toStreamCameraList(): List<StreamCamera> =
    this.map { it.toStreamCamera() }
