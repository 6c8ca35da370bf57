/*
 * Summarizes a track layer: its bounding box as southwest and northeast corners, message count,
 * end positions, mileage and top speed.
 */
package com.jalberix.wialon.data.model

import com.jalberix.wialon.data.model.item.Point

/**
 * Every field is nullable and defaults to null, so any subset can be set.
 */
data class TracksInfo(
        val layerName: String? = null,
        val southwestLat: Double? = null,
        val southwestLon: Double? = null,
        val northeastLat: Double? = null,
        val northeastLon: Double? = null,
        val messagesCount: Int? = null,
        val firstPosition: Point? = null,
        val lastPosition: Point? = null,
        val mileage: Double? = null,
        val maxSpeed: Int? = null
)
