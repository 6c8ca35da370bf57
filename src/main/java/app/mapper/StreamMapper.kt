/*
 * Converts stream camera data and unit stream settings data into domain objects by copying fields
 * one to one. Settings conversion sends its camera list through the collection converter and wraps
 * the result in a mutable list, keeping the camera order.
 */
package app.mapper

import com.jalberix.wialon.data.repository.StreamCameraData
import com.jalberix.wialon.data.repository.UnitStreamsSettingsData
import com.jalberix.wialon.domain.entities.video.StreamCamera
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings

fun StreamCameraData.toStreamCamera(): StreamCamera = StreamCamera(
    id = id,
    name = name,
    isVisible = isVisible,
    isEnabled = isEnabled,
    isMapVisibleOnFullScreen = isMapOnFullScreenVisible
)

fun UnitStreamsSettingsData.toUnitStreamsSettings(): UnitStreamsSettings = UnitStreamsSettings(
    isMainMapVisible = isMapVisible,
    camerasList = camerasList.toStreamCameraList().toMutableList()
)

fun Collection<StreamCameraData>.toStreamCameraList(): List<StreamCamera> =
    this.map { it.toStreamCamera() }
