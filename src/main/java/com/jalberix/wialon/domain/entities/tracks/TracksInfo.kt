/*
 * Summary of one track layer: its bounding box, message count, first and last positions, mileage
 * in kilometres and top speed.
 */
package com.jalberix.wialon.domain.entities.tracks

import com.jalberix.wialon.domain.entities.Point

/**
 * Every field defaults to null, so a partial summary can be built from named arguments.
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
    val mileageInKm: Double? = null,
    val maxSpeed: Int? = null
)
