/*
 * Pairs a geofence name with a nullable integer color, compared by value.
 */
package com.jalberix.wialon.domain.entities

data class GeoFence(
    val name: String,
    val color: Int?
)
