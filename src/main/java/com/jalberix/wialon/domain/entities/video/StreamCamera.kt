/*
 * A mutable camera stream entry that is shown and enabled by default, with its full-screen map
 * flag starting as null.
 */
package com.jalberix.wialon.domain.entities.video

data class StreamCamera(
    var id: Int,
    var name: String,
    var isVisible: Boolean = true,
    var isEnabled: Boolean = true,
    var isMapVisibleOnFullScreen: Boolean? = null
)
