/*
 * Holds one sensor of a unit with its display settings and the interval descriptions that map raw
 * readings to label text and colors.
 */
package com.jalberix.wialon.domain.entities

data class Sensor(
    var unitId: Long,
    var sensorId: Long,
    var name: String?,
    var type: String?,
    var description: String?,
    var metrics: String?,
    var sensorFlags: Int?,
    var parameter: String?,
    var appearInPopup: Boolean?,
    var position: Int?,
    var value: String?,
    var calcFuel: Int?,
    var areTextParams: Boolean = false,
    var intervalDescriptions: List<IntervalDescription>,
    var creationTime: Long?
) {
    /**
     * The value is either an exact match key or a numeric lower bound.
     */
    data class IntervalDescription(
        val value: String,
        val color: Int?,
        val text: String?
    )
}
