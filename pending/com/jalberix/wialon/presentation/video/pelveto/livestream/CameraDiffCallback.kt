package com.jalberix.wialon.presentation.video.pelveto.livestream

import androidx.recyclerview.widget.h_2
import com.jalberix.wialon.domain.entities.video.StreamCamera

/**
 * Both checks compare id and visibility; only the second one also requires an equal name.
 */
class CameraDiffCallback<T> : h_2.f_2<StreamCamera>() {
    // Same camera: id and visibility match
    override fun a(oldItem: StreamCamera, newItem: StreamCamera): Boolean = oldItem.id == newItem.id && oldItem.isVisible == newItem.isVisible
    // Same camera with the same name
    override fun b(oldItem: StreamCamera, newItem: StreamCamera): Boolean = oldItem.id == newItem.id && oldItem.isVisible == newItem.isVisible && oldItem.name == newItem.name
}
