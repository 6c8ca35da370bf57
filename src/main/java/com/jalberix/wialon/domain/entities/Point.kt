/*
 * Domain position with time; latitude and longitude may each be null.
 */
package com.jalberix.wialon.domain.entities

data class Point(
    val timeMs: Long?,
    val latitude: Double?,
    val longitude: Double?
)
