/*
 * Stream layout for one unit: whether the main map is visible, plus a mutable camera list that
 * starts empty.
 */
package com.jalberix.wialon.domain.entities.video

data class UnitStreamsSettings(
    var isMainMapVisible: Boolean = true,
    var camerasList: MutableList<StreamCamera> = arrayListOf()
)
