package com.jalberix.wialon.presentation.video.pelveto.livestream

import androidx.recyclerview.widget.DiffUtil
import com.jalberix.wialon.domain.entities.video.StreamCamera

/**
 * Both checks compare id and visibility; only the second one also requires an equal name.
 */
class CameraDiffCallback<T> : DiffUtil.ItemCallback<StreamCamera>() {
    // Same camera: id and visibility match
    override fun areItemsTheSame(oldItem: StreamCamera, newItem: StreamCamera): Boolean = oldItem.id == newItem.id && oldItem.isVisible == newItem.isVisible
    // Same camera with the same name
    override fun areContentsTheSame(oldItem: StreamCamera, newItem: StreamCamera): Boolean = oldItem.id == newItem.id && oldItem.isVisible == newItem.isVisible && oldItem.name == newItem.name
}
