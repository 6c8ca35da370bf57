package com.jalberix.wialon.presentation.video.pelveto.livestream

import androidx.recyclerview.widget.DiffUtil
import com.jalberix.wialon.domain.entities.video.StreamCamera

/**
 * The first check compares id only; the second compares id, visibility and name.
 */
class CameraDiffCallback<T> : DiffUtil.ItemCallback<StreamCamera>() {
    // Same camera: id matches
    override fun areItemsTheSame(oldItem: StreamCamera, newItem: StreamCamera): Boolean = oldItem.id == newItem.id
    // Same camera with the same name
    override fun areContentsTheSame(oldItem: StreamCamera, newItem: StreamCamera): Boolean = oldItem.id == newItem.id && oldItem.isVisible == newItem.isVisible && oldItem.name == newItem.name
}
