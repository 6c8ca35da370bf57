/*
 * Holds per-unit stream settings: map visibility and the list of camera entries.
 */
package com.jalberix.wialon.data.repository

data class UnitStreamsSettingsData(
        var isMapVisible: Boolean = true,
        var camerasList: List<StreamCameraData> = mutableListOf()
)
