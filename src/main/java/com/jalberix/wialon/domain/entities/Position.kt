/*
 * Holds one position reading.
 */
package com.jalberix.wialon.domain.entities

data class Position(
    val latitude: Double,
    val longitude: Double,
    val altitude: Double,
    val speed: Int,
    val course: Int,
    val satellitesCount: Int,
    val time: Long,
    val flag: Long?
) {
    /**
     * Sets every other field to zero, flag included, rather than null.
     */
    constructor(
        latitude: Double,
        longitude: Double
    ) : this(latitude, longitude, 0.0, 0, 0, 0, 0, 0)
}
